package app.dispatch;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.log.AppLog;
import app.util4.ImageBackupUtils;

import com.dravelio.base.utils.AudioFileConverter;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;

/**
 * A conversion of one kind. Kind 28: a recording's .opus file becomes its .mp3 at the convert
 * target (decoded to PCM, then encoded, in the cache's record_convert folder), emitted once it is
 * published and playable; a failed step ends with no item. One conversion per source at a time.
 */
public final class IndexedCallable implements ObservableOnSubscribe<File> {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public IndexedCallable(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) {
        AudioFileConverter converter = (AudioFileConverter) owner;
        File opusFile = (File) argument;
        String targetPath = RecordAudioConvertCoordinator.getConvertTargetPath(opusFile);
        String key = opusFile.getAbsolutePath();
        if (targetPath.isEmpty() || !AudioFileConverter.activeConversions.add(key)) {
            emitter.onComplete();
            return;
        }
        String baseName = RecordAudioConvertCoordinator.stripAudioExtension(opusFile.getName());
        File cacheDir = new File(ImageBackupUtils.appContext.getApplicationContext().getCacheDir(), "record_convert");
        File pcmFile = new File(cacheDir, baseName + ".pcm.tmp");
        File tempMp3 = new File(cacheDir, baseName + ".mp3.tmp");
        File target = new File(targetPath);
        try {
            AudioFileConverter.deleteFile(tempMp3);
            if (converter.decodeOpusToPcm(opusFile, pcmFile)
                    && AudioFileConverter.convertPcmToMp3(pcmFile, tempMp3)
                    && AudioFileConverter.isPlayable(tempMp3)
                    && AudioFileConverter.publishMp3(tempMp3, target)
                    && AudioFileConverter.isPlayable(target)) {
                emitter.onNext(target);
            } else {
                AppLog.logTrace("opus conversion failed: " + key);
            }
            emitter.onComplete();
        } finally {
            AudioFileConverter.deleteFile(pcmFile);
            AudioFileConverter.deleteFile(tempMp3);
            AudioFileConverter.activeConversions.remove(key);
        }
    }
}
