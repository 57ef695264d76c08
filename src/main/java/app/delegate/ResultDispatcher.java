/*
 * Routes many unrelated callbacks through one class: each instance holds a target object and an
 * integer code, and each interface method casts the target to the class it works on, so an
 * instance only works through the methods whose cast fits its target. Three methods, apply,
 * onViewEvent and the one-argument accept, also switch on the code to pick among several target
 * classes, while the rest ignore it. The work covers list taps in history screens, a GPS distance
 * filter, merging streamed dialogue and translation messages, building notification display items,
 * and passing results to a file chooser or an Rx emitter.
 */
package app.delegate;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.navigation.NavTiming;

import app.device.ToastUtils;



import app.gesture.TouchListener;

import app.keepalive.AppUtils;

import app.input.TouchEvent;

import app.func.Callback;
import app.func.Mapper;
import app.func.BiCallback;
import view.ViewCallback;
import view.BaseListAdapter;
import io.reactivex.rxjava3.functions.Consumer;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.ui.items.PositionListener;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.ObservableEmitter;
import ui.dialog.ClickHandler;
import androidx.core.content.ContextCompat;
import app.navigation2.GeoPoint;
import app.util4.ImageBackupUtils;
import app.enhance.StateNames;
import app.interpretation.SessionWithItems;
import app.summary.SummaryViewModel;
import app.dialogue.DialogueAdapter;
import app.dialogue.SessionRecordAdapter;
import db.migrations.MigrationConstants;
import app.db.dao.AudioConvertCallback;
import app.db.dao.DbCallable;
import app.db.dao.NavPoiHistoryDaoImpl;
import app.firmware.update.FragmentHolder;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.event.EventTask;
import app.permission.PermissionUtils;
import app.translation.adapter.TranslationRecordAdapter;
import permission.PermissionViewModel;
import translation2.TranslationViewModel;
import translation2.TranslationSessionController;
import translation.dialogue.DialogueViewModel;
import translation.dialogue.DialogueRequester;
import translation.dialogue.NetworkStateViewModel;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.protobuf.MiscHelpers;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.DialogueRecord;
import com.dravelio.base.db.bean.NavPoiHistory;
import com.dravelio.base.db.bean.Notification;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;
import com.dravelio.glasses.home.setting.HelpActivity;
import com.dravelio.glasses.home.setting.SettingAiRecognitionLanguageActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Nothing is checked at construction, so a target of the wrong class, or a code that picks a
 * branch for another class, fails only when a callback runs, as a ClassCastException from the
 * cast.
 */
public final class ResultDispatcher implements Callback, ViewCallback, Consumer, Mapper, ActivityResultCallback, PositionListener, ObservableOnSubscribe, BiCallback, ClickHandler, OnApplyWindowInsetsListener {
    /**
     * Branch selector. In apply, 9 picks the session wrapper and any other value the POI history
     * path. In onViewEvent, 6 picks the dialogue history list and any other value the translation
     * one. In accept(Object), 0, 2, 3, 4, 5, 7 and 16 each have a case, and every other value
     * falls to the translation session handler.
     */
    public final int type;
    /**
     * Receiver of every callback, cast afresh in each method, so its runtime class decides which
     * methods can run on this instance.
     */
    public final Object target;


/**
 * Stores the pair as given; the same target class can be wrapped with different codes to reach
 * different branches of the switching methods.
 */
public ResultDispatcher(Object target, int type) { this.type = type; this.target = target; }
/**
 * With code 9 the input list is paired with the held session. Otherwise the input is a count: a
 * positive count, say 2, returns Single.just(-1L) and leaves the database alone. A count of 0 or
 * less returns a Single built with fromCallable around a DbCallable (code 7) over the POI history
 * DAO and the held record, so the DAO work runs only once that Single is subscribed. The result is
 * a SessionWithItems or a Single depending on the branch, and a null count throws on unboxing.
 */
@Override public Object apply(Object input){Object held=target;switch(type){case 9:List items=(List)input;return new SessionWithItems((SimultaneousSession)held,items);default:Integer count=(Integer)input;Single source;if(count.intValue()>0){source=Single.just(-1L);}else{NavPoiHistoryDaoImpl dao=((AppDatabase)MigrationConstants.DEFAULT_SPEC.database).navPoiHolder();DbCallable call=new DbCallable(7,dao,(NavPoiHistory)held);source=Single.fromCallable(call);}return source;}}
/**
 * Both branches do the same thing for their own fragment. When the fragment's state value is 1,
 * the tapped row's isSelect flips, only that row is redrawn, and the fragment is told whether
 * every row is now selected: with 4 rows, 4 selected gives true and 3 gives false. Any other state
 * opens the session detail screen and passes the row's record id under "sessionId". The position
 * must index the adapter's current list, and the state value must be non-null to unbox.
 */
@Override public void onViewEvent(BaseListAdapter listAdapter, final View view, final int position){switch(type){case 6:DialogueHistoryFragment fragment6=(DialogueHistoryFragment)target;SessionRecordAdapter adapter6=fragment6.historyAdapter;DialogueSessionRecordItem item6=(DialogueSessionRecordItem)adapter6.getItems().get(position);int state6=(Integer) fragment6.viewModel.emptyState.mValue;boolean allSelected6=true;if(state6==1){item6.isSelect.set(!(Boolean)item6.isSelect.mValue);adapter6.notifyItemChanged(position);fragment6.setRefreshing(adapter6.countSelected()==adapter6.getItems().size()?allSelected6:false);}else{Bundle args6=new Bundle();args6.putLong("sessionId",item6.getData().getId());fragment6.getNavController().navigate(R.id.action_dialogueSessionHistoryFragment_to_dialogueSessionDetailFragment,args6,null);}return;default:TranslationHistoryFragment fragment=(TranslationHistoryFragment)target;TranslationRecordAdapter adapter=fragment.adapter;TranslationSessionRecordItem item=(TranslationSessionRecordItem)adapter.getItems().get(position);int state=(Integer) fragment.viewModel.totalCount.mValue;boolean allSelected=true;if(state==1){item.isSelect.set(!(Boolean)item.isSelect.mValue);adapter.notifyItemChanged(position);fragment.setEditMode(adapter.countSelected()==adapter.getItems().size()?allSelected:false);}else{Bundle args=new Bundle();args.putLong("sessionId",item.getData().getId());fragment.getNavController().navigate(R.id.action_waveguideSessionHistoryFragment_to_waveguideSessionDetailFragment,args,null);}return;}}
/**
 * Hands the holder's fragment and the firmware update destination id to
 * FirmwareFragment.navigateIfOnFirmware; the code field plays no part here.
 */
@Override public void onClick(){FirmwareFragment.navigateIfOnFirmware(((FragmentHolder)target).fragment,R.id.deviceFirmwareUpdateFragment);}
/**
 * Writes elveVoState only when the value differs, so observers see no repeat. The insets are
 * returned unchanged either way.
 */
@Override public WindowInsetsCompat onApplyWindowInsets(View view,WindowInsetsCompat insets){int inset=insets.getInsets(2).bottom;MainActivity.MainViewModel viewModel=(MainActivity.MainViewModel)target;Integer ota=(Integer)viewModel.elveVoState.mValue;if(ota!=null&&ota.intValue()==inset)return insets;Integer boxed=inset;viewModel.elveVoState.set(boxed);return insets;}
/**
 * The pending chooser callback is read and the field cleared before anything else, so a second
 * result cannot reach the same callback, and a result with nothing pending is dropped. The URIs
 * come from WebChromeClient.FileChooserParams.parseResult, using the result code and the returned
 * intent.
 */
@Override public void onActivityResult(Object value){ActivityResult result=(ActivityResult)value;HelpActivity activity=(HelpActivity)target;ValueCallback<Uri[]> callback=activity.filePathCallback;activity.filePathCallback=null;if(callback==null)return;Uri[] uris=WebChromeClient.FileChooserParams.parseResult(result.getResultCode(),result.getData());callback.onReceiveValue(uris);}
/**
 * Turns a notification query result into display items for permissionHelper. An error posts an
 * empty list, and a null list posts nothing. Types above 128 are skipped, and 128 gets the fixed
 * other icon and name. Lower types index the icon and name arrays by type modulo their length, so
 * with 10 entries type 12 uses slot 2. The TypedArray is recycled right after one id is read.
 * Enabled is the stored flag ANDed with call permissions for type 0, SMS permissions for type 1,
 * and notification listener access for every other type. postValue lets this run off the main
 * thread.
 */
@Override public void accept(Object value, Object error) { List temp=(List)value; Throwable throwable=(Throwable)error; MutableLiveData callback=((PermissionViewModel)target).permissionHelper; if(throwable!=null) { AppLog.logTrace("getNotificationList error: "+throwable.getMessage()); callback.postValue(new ArrayList<>()); return; } AppLog.logMessage("getNotificationList: query returned "+(temp==null?"null":Integer.valueOf(temp.size()))+" items"); if(temp==null)return; ArrayList<NotificationItem> result=new ArrayList<>(); for(Notification notification:(List<Notification>)temp) { int type=notification.getType(); if(type>128)continue; NotificationItem item=new NotificationItem(); item.type.set(type); ObservableValue offObs=item.icon; Drawable drawable; if(type==128) drawable=ContextCompat.getDrawable(ImageBackupUtils.appContext.getApplicationContext(),R.drawable.ic_notification_other); else { TypedArray typedArray=ImageBackupUtils.appContext.getApplicationContext().getResources().obtainTypedArray(R.array.notification_type_icons); int resourceIndex=typedArray.getResourceId(type%typedArray.length(),0); typedArray.recycle(); drawable=ContextCompat.getDrawable(ImageBackupUtils.appContext.getApplicationContext(),resourceIndex); } offObs.set(drawable); ObservableValue nameObs=item.name; String name; if(type==128) name=ImageBackupUtils.appContext.getApplicationContext().getString(R.string.notification_app_other); else { String[] names=ImageBackupUtils.appContext.getApplicationContext().getResources().getStringArray(R.array.notification_type_names); name=names[type%names.length]; } nameObs.set(name); ObservableValue enableObs=item.enable; boolean enabled=notification.isEnabled(); boolean isEnable; if(type==0) isEnable=enabled&&PermissionUtils.hasPermission(PermissionViewModel.callPermissions); else if(type==1) isEnable=enabled&&PermissionUtils.hasPermission(PermissionViewModel.smsPermissions); else isEnable=enabled&&AppUtils.isNotificationListenerEnabled(ImageBackupUtils.appContext.getApplicationContext()); enableObs.set(isEnable); result.add(item); } AppLog.logMessage("getNotificationList: converted to "+result.size()+" NotificationItems"); callback.postValue(result); }
/**
 * Stores the chosen position on the activity as given, with no range check.
 */
@Override public void onPositionSelected(int position){((SettingAiRecognitionLanguageActivity)target).selectedIndex=position;}
/**
 * Code 0 adds GPS distance to NavTiming under its lock, but only after start and before end. It
 * ignores fixes out of range, at exactly 0,0, or with accuracy over 100. A step counts if it is
 * within max(50, seconds×120 + both accuracies + 20) metres: 10 s apart with accuracies 5 and 8
 * allows 1233 m, and the cap is 5000 m when time did not advance. Steps over the limit still
 * become lastPoint. Code 5 merges a message into a matching sentence or same-type predecessor
 * before appending; a removed blank tail may be re-added depending on listCollapsed. The default,
 * while translating, overwrites an unfinished last pending message or skips a repeated finished
 * one.
 */
@Override public void accept(Object value){switch(type){case 0:{NavTiming timing=(NavTiming)target;GeoPoint point=(GeoPoint)value;synchronized(timing){if(timing.startRealtime==-1L||timing.endRealtime!=-1L)return;double lat=point.latitude;if(lat<-90.0||lat>90.0)return;double lng=point.longitude;if(lng<-180.0||lng>180.0)return;if(lat==0.0&&lng==0.0)return;float accuracy=point.accuracy;if(!(accuracy<=0.0f)&&!(accuracy<=100.0f))return;GeoPoint last=(GeoPoint)timing.lastPoint;if(last==null){timing.lastPoint=point;return;}double distance=ToastUtils.distanceMeters(last.latitude,last.longitude,lat,lng);if(distance<=0.0){timing.lastPoint=point;return;}long elapsed=point.time-last.time;boolean accept;/* reject jumps farther than plausible for the elapsed time */if(elapsed>0){double speedAllowance=(elapsed/1000.0)*120.0;accept=distance<=Math.max(50.0,speedAllowance+Math.max(0f,last.accuracy)+Math.max(0f,point.accuracy)+20.0);}else accept=distance<=5000.0;if(accept)timing.distanceMeters+=distance;timing.lastPoint=point;}return;}case 2:{List records=(List)value;DialogueViewModel viewModel=(DialogueViewModel)target;List<DialogueMessage> list=new ArrayList<>();if(!records.isEmpty()){AppLog.logMessage("DialogueHistory size: "+records.size());long time=((DialogueRecord)records.get(0)).getTime();Iterator iterator=records.iterator();while(iterator.hasNext()){DialogueRecord next=(DialogueRecord)iterator.next();list.add(new DialogueMessage(next.isFormGlasses()?2:1,Long.valueOf(next.getTime()),next.getOriginalText(),next.getTranslatedText()));}list.add(0,new DialogueMessage(3,time));}viewModel.stateHolder.postValue(list);return;}case 3:{DialogueRequester requester=(DialogueRequester)target;Throwable failReason=(Throwable)value;StateNames.logError(failReason,new StringBuilder("save failure, reason: "));EventTask pending;boolean restartSilence;synchronized(requester.lock){pending=requester.pendingResult;requester.pendingResult=null;restartSilence=false;if(pending==null)requester.paused=false;if(pending==null&&requester.flagged)restartSilence=true;}if(pending!=null)requester.saveSession(pending);else if(restartSilence)requester.deviceLiveData.postValue(-2L);return;}case 4:{((NetworkStateViewModel)((NetworkStateCallback)target).target).updateInternetState();return;}case 5:{DialogueFragment fragment=(DialogueFragment)target;DialogueMessage message=(DialogueMessage)value;BaseListAdapter adapter=fragment.messageAdapter;Boolean speaker=(Boolean)fragment.viewModel.listCollapsed.mValue;synchronized(adapter){AppLog.logMessage("-------------------onTranslationResult addMessage-------------------");AppLog.logMessage("onTranslationResult message: "+message);List items=adapter.getItems();if(items.isEmpty()){adapter.add(message);}else{DialogueMessage lastMessage=(DialogueMessage)items.get(items.size()-1);DialogueMessage copy;if(lastMessage.isBlank()){copy=lastMessage.copy();adapter.remove(lastMessage);lastMessage=null;}else{copy=null;}DialogueMessage mergedSentence=null;if(DialogueAdapter.isSentence(message)){for(int i=items.size()-1;i>=0;i--){DialogueMessage existingMessage=(DialogueMessage)items.get(i);if(DialogueAdapter.isSentence(existingMessage)&&DialogueAdapter.isSentence(message)&&existingMessage.itemType==message.itemType&&existingMessage.sentenceId==message.sentenceId&&Objects.equals(existingMessage.translationSessionId,message.translationSessionId)){mergedSentence=existingMessage;break;}}}if(message.isBlank()&&mergedSentence==null){adapter.add(message);}else{if(mergedSentence!=null){DialogueAdapter.mergeInto(mergedSentence,message);}else if(!DialogueAdapter.isSentence(message)){for(int i2=items.size()-1;i2>=0;i2--){if(((DialogueMessage)items.get(i2)).itemType==message.itemType){lastMessage=(DialogueMessage)items.get(i2);break;}}AppLog.logMessage("onTranslationResult lastMessage: "+lastMessage);if(DialogueAdapter.canMerge(lastMessage,message)&&lastMessage.sentenceEnd&&message.sentenceEnd&&Objects.equals(lastMessage.originalText.mValue,message.originalText.mValue)&&Objects.equals(lastMessage.translatedText.mValue,message.translatedText.mValue)){DialogueAdapter.mergeInto(lastMessage,message);AppLog.logMessage("onTranslationResult same message");}else if(DialogueAdapter.canMerge(lastMessage,message)){DialogueAdapter.mergeInto(lastMessage,message);}else{adapter.add(message);System.currentTimeMillis();}}else{adapter.add(message);System.currentTimeMillis();}boolean isSameSpeaker=message.itemType==(speaker.booleanValue()?2:1);AppLog.logMessage("onTranslationResult isSameSpeaker: "+isSameSpeaker);if(!isSameSpeaker&&copy!=null){adapter.add(copy);}}}}LinearLayoutManager m=(LinearLayoutManager) fragment.messageList.getLayoutManager();if(m!=null) {m.scrollToPositionWithOffset(fragment.messageAdapter.getItemCount()-1,-100000);}return;}case 16:{List r=(List)value;TranslationViewModel viewModel2=(TranslationViewModel)target;List<TranslationMessage> list2=new ArrayList<>();if(!r.isEmpty()){AppLog.logMessage("DialogueHistory size: "+r.size());Iterator iterator=r.iterator();while(iterator.hasNext()){TranslationChunkRecord record=(TranslationChunkRecord)iterator.next();list2.add(new TranslationMessage(1,Long.valueOf(record.getTime()),record.getOriginalText(),record.getTranslatedText(),record.getSourceLanguage(),record.getTargetLanguage()));}}viewModel2.liveData.postValue(list2);return;}case 7:{TouchEvent event=(TouchEvent)value;((TouchListener)target).onTouch(event);return;}default:{TranslationMessage key=(TranslationMessage)value;TranslationSessionController req=(TranslationSessionController)target;if(req.isTranslating()) { ArrayList list=req.pendingMessages; MutableLiveData counter=req.startCounter; if(!list.isEmpty()) { TranslationMessage last=(TranslationMessage)MiscHelpers.nthFromEndOfArrayList(1,list); if(!last.sentenceEnd) { last.originalText.set((String)key.originalText.mValue); last.translatedText.set((String)key.translatedText.mValue); last.sentenceEnd=key.sentenceEnd; counter.setValue(((Integer)counter.getValue()).intValue()+1); return; } if(key.sentenceEnd&&TextUtils.equals((CharSequence)last.originalText.mValue,(CharSequence)key.originalText.mValue)) return; } list.add(key); counter.setValue(((Integer)counter.getValue()).intValue()+1); }return;}}}
/**
 * Reads the scenes info synchronously inside subscribe. A null result becomes onError with
 * "queryScenes failed" and no item; otherwise exactly one onNext is followed by onComplete.
 */
@Override public void subscribe(ObservableEmitter emitter){SummaryScenesInfo scenesInfo=((SummaryViewModel)target).disposables.getScenesInfo();if(scenesInfo==null) { emitter.onError(new Throwable("queryScenes failed")); return; } emitter.onNext(scenesInfo); emitter.onComplete();}
}
