/*
 * Static helpers behind audio conversion. convertPcmToMp3 runs ffmpeg on raw 16 kHz mono 16-bit
 * PCM, and isPlayable loads a file in MediaPlayer to prove it decodes. publishMp3 moves a checked
 * file into place and keeps any older target as a backup until the new one plays. copyFile and
 * restoreBackup stand in when a rename fails, and deleteFile logs instead of throwing.
 * decodeOpusToPcm is the only instance method and blocks until a latch opens or 30 minutes pass.
 */
package com.dravelio.base.utils;

import android.media.MediaPlayer;

import com.jieli.jl_audio_decode.opus.OpusManager;

import com.bumptech.glide.MediaExportHelpers;
import media.runtime.ColorStops;
import media.ffmpeg.Job;
import app.db.dao.BindingResult;
import app.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioFileConverter {
    /**
     * Synchronized so tasks on different threads can add and remove absolute paths; a false return
     * from add tells a caller the path is already being converted.
     */
    public static final Set activeConversions = Collections.synchronizedSet(new HashSet());

    public static void copyFile(File source, File target) throws IOException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(target);
            // Copies in 8 KB chunks, then syncs the output descriptor so the data is on storage
            // before the streams close.
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fileInputStream.read(buffer);
                // Any non-positive count, including -1 at end of stream, ends the loop.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.getFD().sync();
                    break;
                }
            }
        } catch (Throwable error) {
            // Both streams are closed on failure before the original error is rethrown.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            throw error;
        }
        fileInputStream.close();
        fileOutputStream.close();
    }

    public static void deleteFile(File file) {
        // Null or absent files are ignored, and a failed delete is only logged, so cleanup never
        // throws.
        if (file != null && file.exists() && !file.delete()) {
            AppLog.logTrace("删除文件失败: " + file.getAbsolutePath());
        }
    }

    public static boolean convertPcmToMp3(File pcmFile, File mp3File) {
        // An empty or missing pcm is rejected before ffmpeg starts.
        if (pcmFile == null || !pcmFile.exists() || pcmFile.length() <= 0) {
            AppLog.logTrace("转换失败: pcm临时文件无效");
            return false;
        }

        try {
            long startTime = System.currentTimeMillis();

            // 确保目标mp3文件不存在旧数据
            deleteFile(mp3File);

            // 使用FFmpeg转换PCM到MP3
            String command = "-loglevel error -f s16le -ar 16000 -ac 1 -i \""
                + pcmFile.getAbsolutePath()
                + "\" -c:a libmp3lame -b:a 16k -ar 16000 -ac 1 -q:a 9 -vn -compression_level 0 -threads 0 -f mp3 \""
                + mp3File.getAbsolutePath()
                + "\"";

            // The command reads headerless signed 16-bit little-endian PCM at 16000 Hz mono and
            // writes 16 kbit/s mono MP3; both paths are quoted so spaces survive.
            Job result = MediaExportHelpers.executeFfmpeg(command);

            // Any result for which ColorStops.isEmpty is false counts as failure and is logged as
            // the code.
            if (!ColorStops.isEmpty(result.result)) {
                AppLog.logTrace("转换失败: ffmpeg返回失败, code=" + result.result);
                return false;
            }

            // 严格的文件级别验证
            if (!mp3File.exists() || mp3File.length() <= 0) {
                AppLog.logTrace("转换失败: mp3临时文件无效, " + mp3File.getAbsolutePath());
                return false;
            }

            long convertTime = System.currentTimeMillis() - startTime;
            AppLog.logInfoDefault("转换成功: " + pcmFile.getName() + " -> " + mp3File.getName() + " 耗时: " + convertTime + "ms");
            return true;

        } catch (Exception e) {
            AppLog.logTrace("转换失败: " + pcmFile.getName() + " - " + e.getMessage());
            return false;
        }
    }

    /**
     * 完整的MP3文件验证，确保文件可以被MediaPlayer正确加载
     */
    public static boolean isPlayable(File mp3File) {
        // A missing or zero-length file fails at once, without creating a player.
        if (!mp3File.exists() || mp3File.length() <= 0) {
            return false;
        }

        MediaPlayer mediaPlayer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mp3File);
            mediaPlayer = new MediaPlayer();
            // The source is the open stream's descriptor, so the stream must stay open through
            // prepare; the finally block releases both.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();

            // 获取时长，验证文件完整性
            int duration = mediaPlayer.getDuration();
            // A file that prepares but reports no positive duration is treated as unplayable.
            if (duration <= 0) {
                return false;
            }

            return true;

        } catch (Exception e) {
            AppLog.logTrace("音频文件不可播放: " + mp3File.getAbsolutePath() + " - " + e.getMessage());
            return false;
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    public static boolean publishMp3(File source, File target) {
        File targetParent = target.getParentFile();
        // A null parent, or a directory that cannot be created, fails before anything is copied.
        if (targetParent == null || (!targetParent.exists() && !targetParent.mkdirs())) {
            AppLog.logTrace("转换失败: 创建录音目录失败, " + target.getAbsolutePath());
            return false;
        }

        File tempTarget = new File(targetParent, target.getName() + ".tmp");
        // The millisecond suffix, as in rec.mp3.bak.<millis>.tmp, keeps successive backups from
        // colliding.
        File backupTarget = new File(targetParent, target.getName() + ".bak." + System.currentTimeMillis() + ".tmp");
        boolean hasBackup = false;
        deleteFile(tempTarget);
        try {
            // The source is copied, not moved, so the caller still owns its temp file, and the
            // copy lands beside the target where a rename can work.
            copyFile(source, tempTarget);
            if (!isPlayable(tempTarget)) {
                AppLog.logTrace("转换失败: 发布临时文件不可播放, " + tempTarget.getAbsolutePath());
                deleteFile(tempTarget);
                return false;
            }

            // An existing target is renamed aside, not deleted, so it can be restored if the new
            // file fails.
            if (target.exists()) {
                if (!target.renameTo(backupTarget)) {
                    AppLog.logTrace("转换失败: 备份旧mp3失败, " + target.getAbsolutePath());
                    deleteFile(tempTarget);
                    return false;
                }
                hasBackup = true;
            }

            // If the rename fails, copying and then deleting the temp file reaches the same end
            // state.
            if (!tempTarget.renameTo(target)) {
                copyFile(tempTarget, target);
                deleteFile(tempTarget);
            }

            if (!isPlayable(target)) {
                AppLog.logTrace("转换失败: 目标mp3不可播放, " + target.getAbsolutePath());
                // On failure the old file is put back if one was backed up; otherwise the bad
                // target is removed.
                if (hasBackup) {
                    restoreBackup(backupTarget, target);
                } else {
                    deleteFile(target);
                }
                deleteFile(tempTarget);
                return false;
            }

            // The backup is dropped only after the new target proves playable.
            deleteFile(backupTarget);
            return true;
        } catch (Exception e) {
            AppLog.logTrace("转换失败: 发布mp3失败, " + e.getMessage());
            if (hasBackup) {
                restoreBackup(backupTarget, target);
            } else if (target.exists() && !isPlayable(target)) {
                deleteFile(target);
            }
            deleteFile(tempTarget);
            return false;
        }
    }

    /**
     * Tries a rename first and a copy second; a target that cannot be deleted stops the restore
     * and leaves the backup where it is.
     */
    public static void restoreBackup(File backupTarget, File target) {
        if (!backupTarget.exists()) {
            return;
        }
        if (target.exists() && !target.delete()) {
            AppLog.logTrace("恢复旧mp3失败: 删除异常目标文件失败, " + target.getAbsolutePath());
            return;
        }
        if (backupTarget.renameTo(target)) {
            AppLog.logMessage("恢复旧mp3成功: " + target.getAbsolutePath());
            return;
        }
        try {
            copyFile(backupTarget, target);
            // The backup is deleted only when the copy produced a non-empty target.
            if (target.exists() && target.length() > 0) {
                deleteFile(backupTarget);
                AppLog.logMessage("恢复旧mp3成功: " + target.getAbsolutePath());
            }
        } catch (Exception e) {
            AppLog.logTrace("恢复旧mp3失败: " + e.getMessage());
        }
    }

    /**
     * Makes the asynchronous decoder blocking: the callback is given the success flag and the
     * latch, and the result is whatever success holds once the latch opens.
     */
    public final boolean decodeOpusToPcm(File opusFile, File pcmFile) {
        File tempParent = pcmFile.getParentFile();
        if (tempParent == null || (!tempParent.exists() && !tempParent.mkdirs())) {
            AppLog.logTrace("转换失败: 创建音频临时目录失败, " + pcmFile.getAbsolutePath());
            return false;
        }

        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(false);
        try {
            new OpusManager().decodeFile(opusFile.getPath(), pcmFile.getAbsolutePath(), new BindingResult(opusFile, pcmFile, success, latch, 9));
        } catch (Exception e) {
            AppLog.logTrace("转换失败: 创建opus解码器失败, " + opusFile.getName() + " - " + e.getMessage());
            return false;
        }
        try {
            // A wait of more than 30 minutes returns false, leaving the decoder running.
            if (!latch.await(30, TimeUnit.MINUTES)) {
                AppLog.logTrace("转换失败: opus解码超时, " + opusFile.getName());
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            AppLog.logTrace("转换失败: opus解码被中断, " + opusFile.getName());
            return false;
        }
        // A decode that ends without success has its partial pcm output deleted.
        if (!success.get()) {
            AppLog.logTrace("转换失败: opus解码未生成有效pcm, " + opusFile.getName());
            deleteFile(pcmFile);
        }
        return success.get();
    }
}
