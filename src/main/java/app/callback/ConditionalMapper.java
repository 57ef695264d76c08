package app.callback;

import app.util4.ImageCropUtil;

import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The crop-to-portrait step of an import (kind 2 for the home screen's, 4 for the media
 * screen's): each landscape image of the list is cropped in place to portrait; every file goes on
 * in the result, whether it needed no crop or its crop failed. bkDevice tells the crop the files
 * came from BK glasses.
 */
public final class ConditionalMapper implements Function<List, List> {
    public final boolean bkDevice;
    public final int kind;

    public ConditionalMapper(boolean bkDevice, int kind) {
        this.bkDevice = bkDevice;
        this.kind = kind;
    }

    @Override
    public List apply(List files) {
        ArrayList<File> processed = new ArrayList<>(files.size());
        for (File file : (List<File>) files) {
            if (ImageCropUtil.needsCrop(file)) {
                ImageCropUtil.cropImage(file, bkDevice);
            }
            processed.add(file);
        }
        return processed;
    }
}
