/*
 * Runs one audio conversion step, chosen by taskType, each time the RxJava observable is
 * subscribed. Type 0 passes a non-.opus file through unchanged and hands a .opus file to an
 * OpusManager decode into a sibling .pcm file. Any other type turns a .pcm file into an MP3 in the
 * recording directory, going through a cache temp file and AudioFileConverter's convert, check and
 * publish steps. The shared activeConversions set keeps two tasks from working on one path at
 * once.
 */
package com.dravelio.base.utils;

import com.google.protobuf.MiscHelpers;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

import app.db.dao.AudioConvertCallback;
import app.log.AppLog;
import app.util4.ImageBackupUtils;
import text.StringUtils;
import storage.StorageDirs;

import java.io.File;

public final class AudioConvertTask implements ObservableOnSubscribe {
    /**
     * 0 selects the opus path; every other value selects the pcm-to-mp3 path.
     */
    public final int taskType;

    public final File sourceFile;

    @Override
    public final void subscribe(ObservableEmitter emitter) throws OpusException {
        switch (this.taskType) {
            case 0: {
                // Non-opus input needs no decoding, so the file itself is emitted.
                if (!sourceFile.getName().endsWith(".opus")) {
                    emitter.onNext(sourceFile);
                    emitter.onComplete();
                    return;
                }

                // Example: /x/rec.opus gives pcmPath rec and tempPcmPath /x/rec.pcm.
                String pcmPath = sourceFile.getName().replace(".opus", "");
                String tempPcmPath = MiscHelpers.appendThree(new StringBuilder().append(sourceFile.getParent()), File.separator, pcmPath, ".pcm");
                File tempPcmFile = new File(tempPcmPath);

                OpusManager opusManager = new OpusManager();
                // Nothing is emitted here; the emitter and both files go to the callback instead.
                opusManager.decodeFile(sourceFile.getPath(), tempPcmPath, new AudioConvertCallback(sourceFile, tempPcmFile, emitter));
                return;
            }
            default: {
                // Null, missing, non-file or non-.pcm input completes the stream empty instead of
                // with an error.
                if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile() || !sourceFile.getName().endsWith(".pcm")) {
                    emitter.onComplete();
                    return;
                }

                String conversionKey = sourceFile.getAbsolutePath();
                // add returns false while another task holds this absolute path, so a duplicate
                // logs and completes empty.
                if (!AudioFileConverter.activeConversions.add(conversionKey)) {
                    AppLog.logMessage("音频文件正在转换，跳过重复任务: " + sourceFile.getName());
                    emitter.onComplete();
                    return;
                }

                String baseName = sourceFile.getName().replace(".pcm", "");
                // Example: rec.pcm maps to rec.mp3 in the recording directory and rec.mp3.tmp
                // under the record_convert cache folder.
                File mp3File = new File(StorageDirs.getRecordingDir(), StringUtils.concat(baseName, ".mp3"));
                File cacheDir = new File(ImageBackupUtils.appContext.getApplicationContext().getCacheDir(), "record_convert");
                File tempMp3File = new File(cacheDir, StringUtils.concat(baseName, ".mp3.tmp"));

                try {
                    // Leftover temp output is cleared and the cache folder created before ffmpeg
                    // writes there.
                    AudioFileConverter.deleteFile(tempMp3File);
                    cacheDir.mkdirs();
                    if (!AudioFileConverter.convertPcmToMp3(sourceFile, tempMp3File)) {
                        emitter.onComplete();
                        return;
                    }
                    if (!AudioFileConverter.isPlayable(tempMp3File)) {
                        AppLog.logTrace("转换失败: legacy mp3临时文件不可播放, " + tempMp3File.getAbsolutePath());
                        emitter.onComplete();
                        return;
                    }

                    if (!AudioFileConverter.publishMp3(tempMp3File, mp3File)) {
                        emitter.onComplete();
                        return;
                    }

                    // Playability is checked again after publishing, and a published file that
                    // fails is removed.
                    if (!AudioFileConverter.isPlayable(mp3File)) {
                        AppLog.logTrace("转换失败: legacy 发布后的mp3不可播放, " + mp3File.getAbsolutePath());
                        AudioFileConverter.deleteFile(mp3File);
                        emitter.onComplete();
                        return;
                    }

                    // The source pcm is deleted only after success, so every failure above leaves
                    // it in place.
                    AudioFileConverter.deleteFile(sourceFile);
                    emitter.onNext(mp3File);
                    emitter.onComplete();
                    return;
                } finally {
                    // Runs on every exit, exceptions included, so the temp file goes and the path
                    // can be converted again.
                    AudioFileConverter.deleteFile(tempMp3File);
                    AudioFileConverter.activeConversions.remove(conversionKey);
                }
            }
        }
    }

    public AudioConvertTask(AudioFileConverter audioFileConverter, File sourceFile, int taskType) {
        this.taskType = taskType;
        this.sourceFile = sourceFile;
    }
}
