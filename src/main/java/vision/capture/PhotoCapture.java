/*
 * Receives a photo from the glasses as a stream of chunks written to a file, then hands the
 * finished file to an AI start handler as an image event or to the vision delegate for upload. A
 * stream start aborts any half-written file and opens a new writer, chunks are appended in
 * between, and the photo end closes the writer. When no file results, the current photo action
 * runs once more, and a second failure cancels a queued vision request. The streaming and pending
 * flags, the listeners and the photo action live on this one object and are also set by
 * VisionManager.
 */
package vision.capture;

import app.ai.AiStartHandler;
import app.memory.MemoryHolder;
import app.memory.MemoryPromptHolder;

import app.avi.util.CommonHelpers;

import app.binding.GenerationQueue;


import app.device.bk.CommandResultCallback;

import app.image.ImageFileWriter;

import app.media2.TaggedDelegate;


import app.task.TaggedHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

public final class PhotoCapture {

    /**
     * True from a stream start, or from a request that waits for a photo, until a file is
     * delivered or the request fails.
     */
    public boolean streaming;
    public Object fileWriter;
    public Object streamSession;
    public Object visionListener;
    public Object photoListener;
    /**
     * Marks that the photo has already been retried; it is cleared only when a stream starts while
     * not streaming, so the retry's own stream start keeps it set.
     */
    public boolean pending;
    public Object photoAction;

    /**
     * Does nothing without an open writer; close and delete failures are only logged, and the
     * stream is cleared in finally so it is never closed twice.
     */
    public void abortWrite() {
        ImageFileWriter writer = (ImageFileWriter) this.fileWriter;
        if (writer != null) {
            FileOutputStream stream = (FileOutputStream) writer.stream;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    CommonHelpers.logDebugTagged("ImageFileWriter", "abort close failed: " + e.getMessage());
                } finally {
                    writer.stream = null;
                }
            }
            File file = (File) writer.file;
            if (file.exists() && !file.delete()) {
                CommonHelpers.logDebugTagged("ImageFileWriter", "abort delete failed: " + file.getPath());
            }
            this.fileWriter = null;
        }
    }

    /**
     * Returns true only when the chunk was written; a missing writer, a null chunk, a closed
     * stream or an IOException all give false.
     */
    public synchronized boolean writeChunk(byte[] chunk) {
        boolean z = false;
        ImageFileWriter writer = (ImageFileWriter) this.fileWriter;
        if (writer != null && chunk != null) {
            boolean z2;
            boolean z3 = false;
            FileOutputStream stream = (FileOutputStream) writer.stream;
            if (stream == null) {
                z2 = false;
                if (z2) {
                    z = true;
                }
            } else {
                try {
                    stream.write(chunk);
                    z3 = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                z2 = z3;
                if (z2) {
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * On success, clears streaming and gives the path to the photo listener, which is then
     * dropped, or, if there is none, to the vision listener.
     */
    public synchronized void onPhotoEnd() {
        CommonHelpers.logVerbose("photo end");
        ImageFileWriter writer = (ImageFileWriter) this.fileWriter;
        File file;
        if (writer != null) {
            file = writer.finishFile();
            this.fileWriter = null;
        } else {
            file = null;
        }
        if (file == null) {
            // first failure retries the photo once, a second one fails the request
            if (this.pending) {
                failNextRequest();
            } else {
                this.pending = true;
                runPhotoAction();
            }
        } else {
            CommonHelpers.logVerbose("photo end, file: " + file.getPath());
            this.streaming = false;

            AiStartHandler aiStartHandler = (AiStartHandler) this.photoListener;
            if (aiStartHandler != null) {
                aiStartHandler.getClass();
                MemoryHolder.prompt.listener.onImageEventChange(
                        MemoryPromptHolder.toTextEvent(aiStartHandler.requestType), file.getPath());
                this.photoListener = null;
            } else {
                TaggedDelegate tag = (TaggedDelegate) this.visionListener;
                if (tag != null) {
                    tag.uploadVisionPhoto(file);
                }
            }
        }
    }

    /**
     * Ends streaming and, when an AI start handler is waiting, only drops it. Otherwise it takes a
     * request from the queue under the queue lock, cancels it on the vision session as failed,
     * resets the manager if that request is current, and starts its photo wait; an empty queue
     * only resets the manager.
     */
    public void failNextRequest() {
        this.streaming = false;
        if (((AiStartHandler) this.photoListener) != null) {
            this.photoListener = null;
            return;
        }
        TaggedDelegate delegate = (TaggedDelegate) this.visionListener;
        if (delegate == null) {
            return;
        }
        GenerationQueue queue = ((VisionManager) delegate.target).generationQueue;
        GenerationRequest request;
        synchronized (queue) {
            if (((ArrayDeque) queue.entries).isEmpty()) {
                request = null;
            } else {
                request = queue.take();
            }
        }
        if (request == null) {
            ((VisionManager) delegate.target).resetState();
        } else {
            long generation = request.generation;
            TaggedHolder session = ((VisionManager) delegate.target).visionSession;
            if (session != null) {
                session.cancelRequest(generation, "failed");
            }
            if (((VisionManager) delegate.target).isCurrentGeneration(generation)) {
                ((VisionManager) delegate.target).resetState();
            }
            VisionManager.startWaitingPhoto((VisionManager) delegate.target, request);
        }
    }

    /**
     * The action is compared by identity, so only a caller that still owns the current action can
     * swap in a fresh RecognitionPhotoAction.
     */
    public synchronized void resetAction(PhotoAction update) {
        if (((PhotoAction) photoAction) == update) {
            photoAction = new RecognitionPhotoAction();
        }
    }

    /**
     * The action is read under the lock but run outside it; a null action, or one whose process
     * returns false, fails a queued request.
     */
    public void runPhotoAction() {
        PhotoAction action;
        synchronized (this) {
            action = (PhotoAction) this.photoAction;
        }
        boolean call = false;
        if (action != null) {
            call = action.process(new CommandResultCallback(this, 6));
        }
        if (!call) {
            failNextRequest();
        }
    }

    public void onPhotoStreamStart(boolean streamMode) {
        CommonHelpers.logVerbose("photo stream start");
        if (!streaming) {
            pending = false;
        }
        streaming = true;
        // The earlier writer is aborted first so its partial file is deleted before a new writer
        // replaces it.
        abortWrite();
        fileWriter = streamMode ? ImageFileWriter.create(2) : ImageFileWriter.create(1);

        // Unless an AI start handler is waiting, an empty generation queue marks the manager as
        // waiting for a photo with nothing pending.
        if (((AiStartHandler) photoListener) == null) {
            TaggedDelegate listener = (TaggedDelegate) streamSession;
            if (listener != null) {
                VisionManager vm = (VisionManager) listener.target;
                boolean empty;
                GenerationQueue queue = vm.generationQueue;
                synchronized (queue) {
                    empty = ((ArrayDeque) queue.entries).isEmpty();
                }
                if (empty) {
                    VisionManager vm2 = (VisionManager) listener.target;
                    synchronized (vm2) {
                        vm2.waitingPhoto = true;
                        vm2.photoPending = false;
                    }
                }
            }
        }
    }
}
