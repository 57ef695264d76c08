/*
 * Holds the state for the AI timbre and cosplay lists and issues the requests that fill them. Each
 * request runs on the RxJava io scheduler, is observed on the main thread and feeds an
 * AiResponseCallback. That callback posts into the LiveData fields here and adds its subscription
 * to callbackHolder, which onDestroy clears.
 */
package ai.assistant;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.binding3.MediaUtils;

import app.glasses.device.BoundedCache;

import app.keepalive.LanguageHelper;

import app.live.VersionedLiveData;

import app.log.AppLog;

import app.viewmodel2.SessionViewModel;

import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class AiViewModel extends SessionViewModel implements DefaultLifecycleObserver {

   public final BoundedCache clientHolder;
   /**
    * Filled by AiResponseCallback.onSubscribe and cleared in onDestroy.
    */
   public final CompositeDisposable callbackHolder;
   public final VersionedLiveData timbreResult;
   public final VersionedLiveData cosplayResult;
   public final MutableLiveData loading;
   public final MutableLiveData error;

   public AiViewModel() {
      super();
      this.clientHolder = new BoundedCache(2);
      this.callbackHolder = new CompositeDisposable();
      this.timbreResult = new VersionedLiveData();
      this.cosplayResult = new VersionedLiveData();
      this.loading = new MutableLiveData();
      this.error = new MutableLiveData();
   }

   @Override
   public final void onDestroy(LifecycleOwner owner) {
      // CompositeDisposable.clear disposes every tracked request but leaves the container usable
      // for later requests.
      this.callbackHolder.clear();
   }

   public final void requestAiTimbreInfo() {
      // Both flags are reset before the request, so a new attempt shows loading and hides an
      // earlier error; the callback clears loading when the request finishes.
      this.loading.postValue(true);
      this.error.postValue(false);
      String languageCode = LanguageHelper.getLanguageCode();
      CosplayItemBean cosplay = MediaUtils.getCosplayInfo();
      int gender;
      // Without a selected cosplay, the gender argument falls back to 2.
      if (cosplay == null) {
         gender = 2;
      } else {
         gender = cosplay.getGender();
      }

      this.clientHolder.getClass();
      BoundedCache.createAiApi()
              .getAiTimbreInfo(null, languageCode, gender)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new AiResponseCallback(this, 0));
   }

   public final void requestCosplayList() {
      String languageCode = LanguageHelper.getDefaultLanguageCode();
      StringBuilder message = new StringBuilder();
      message.append("requestAICosplayList, languageCode = ");
      message.append(languageCode);
      AppLog.logInfoDefault(message.toString());
      this.clientHolder.getClass();
      // Type 1 routes the response to the cosplay branch of AiResponseCallback, which does not
      // touch loading or error.
      BoundedCache.createAiApi()
              .getAICosplayList(null, languageCode)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new AiResponseCallback(this, 1));
   }
}
