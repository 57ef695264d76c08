/*
 * Callback whose mode picks the view-model result it handles. Mode 0 turns a file import result
 * into a draft content or an error hint, and mode 1 logs an import failure and reports an IO
 * error. Mode 3 advances the reading position from a speech match result. Any other mode, 2
 * included, publishes a loaded content list. Each branch writes its outcome into the view model's
 * live data, and mode 3 also updates the shared requester state and the session's observable
 * fields.
 */
package prompter;

import app.log.AppLog;
import app.reminder.StateNames;
import app.lorromex.PlaybackStateHolder;
import app.lorromex.PrompterRequester;
import app.galroza.FileImportError;
import app.galroza.ImportResult;

import gallalin.MemoryUtils;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.data.bean.MatchResult;

import java.util.ArrayList;
import java.util.List;

public final class PrompterResultConsumer implements app.func.Callback {
    public final int mode;
    public final PrompterVm viewModel;

    public PrompterResultConsumer(PrompterVm vm, int mode) {
        this.mode = mode;
        this.viewModel = vm;
    }

    @Override
    public void accept(Object obj) {
        PrompterVm vm = this.viewModel;
        switch (this.mode) {
            case 0:
                ImportResult importResult = (ImportResult) obj;
                boolean success = importResult.success;
                FileImportError error = importResult.error;
                // A draft is made only when the import succeeded with no error; a failed import
                // with no error object still shows IO_ERROR.
                if (success && error == null) {
                    String preview = MemoryUtils.detectLanguageTag(importResult.path);
                    PrompterContent content = new PrompterContent(importResult.title, importResult.path);
                    content.id = 0;
                    content.setLanguageCode(preview);
                    vm.stampLive.setValue(content);
                    AppLog.logDebug("PrompterVm", "importDraftFromUri: draft ready, title=" + content.getTitle());
                    return;
                }
                FileImportError reportedError = error;
                if (error == null) {
                    reportedError = FileImportError.IO_ERROR;
                }
                vm.hintLive.setValue(reportedError);
                return;
            case 1:
                Throwable throwable = (Throwable) obj;
                StateNames.logThrowableWithBuilder(throwable, new StringBuilder("importDraftFromUri error: "), "PrompterVm");
                vm.hintLive.setValue(FileImportError.IO_ERROR);
                return;
            case 3:
                MatchResult result = (MatchResult) obj;
                PrompterRequester sessionState = vm.requester;
                int previousOffset = sessionState.currentOffset;
                if (sessionState.isSessionActive() && result != null) {
                    int highlightWordStart = result.findHighlightWordStart(sessionState.matchingEngine.fullText);
                    // The position only moves forward: a match with no word start, or with a start
                    // before the current offset, is ignored and the switch is left with nothing
                    // changed.
                    if (highlightWordStart < 0 || highlightWordStart < sessionState.currentOffset) {
                        break;
                    }
                    sessionState.currentOffset = highlightWordStart;
                    PrompterRequester sessionState2 = vm.requester;
                    int currentOffset = sessionState2.currentOffset;
                    sessionState2.scheduleGlassSync(!result.isSentenceEnd());
                    // The session fields, the row and the published result change only when the
                    // offset really advanced; an equal offset still gets a glass sync and the
                    // completion check below.
                    if (currentOffset > previousOffset) {
                        int nextCharOffset = vm.requester.nextCharOffset();
                        PrompterUiState session = vm.session;
                        session.countdown.set(currentOffset);
                        session.readingOffset.set(nextCharOffset);
                        if (vm.glassFile != null && currentOffset >= 0) {
                            int glassRowAt = vm.requester.glassRowAt(currentOffset);
                            int itemCount = ((ArrayList) vm.glassFile.rows).size();
                            if (itemCount > 0) {
                                // Clamp the glass row to the available items
                                int row = Math.max(0, Math.min(glassRowAt, itemCount - 1));
                                session.glassRow.set(row);
                                vm.requester.setViewportRow(row);
                            }
                        }
                        PlaybackStateHolder.INSTANCE.updateRow(nextCharOffset);
                        vm.fileStampLive.setValue(result);
                    }
                    // Completion is reported even when this match did not move the offset.
                    if (result.isCompleted()) {
                        vm.statusLive.setValue(Boolean.TRUE);
                    }
                }
                return;
            default:
                // The list must not be null, because its size is logged right after it is
                // published.
                List list = (List) obj;
                vm.contentListLive.setValue(list);
                AppLog.logDebug("PrompterVm", "loadContentList: size = " + list.size());
                return;
        }
    }
}
