/*
 * Holds one of four roles, each using the type field and three untyped slots in its own way. The
 * constructor registers a stream-event callback on a binding's track. build() checks parameters,
 * key material and an optional ID requirement before it makes a key. transform() turns a drawable
 * resource into bytes, and get() builds a runtime or a scheduler from the providers in the slots.
 * Each method casts the slots to the types its role needs, so calling a method on an object made
 * for another role throws ClassCastException.
 */
package app.db.dao;

import app.aead.GcmSivKey;
import app.aead.GcmSivParameters;
import app.aead.PrefixVariant;
import app.animation.AnimatedDrawable;
import app.backend.BackendRegistry;
import app.bitmap.BitmapRef;
import app.bytes.ByteSequence;
import app.cache.AudioEngine;
import app.callback.ContextHolder;
import app.callback.CountConsumer;
import app.inject.InstanceProvider;
import app.media.MediaUtil;
import app.model.types.SourceType;
import app.options.LoadOptions;
import app.p2p.NetworkBinder;
import app.parameters.EnhanceEngine;
import app.playback.BindingUtils;
import app.playback.NamedExecutor;
import app.pool.BitmapCache;
import app.provide.StoreProvider;
import app.resource.ResourceRef;
import app.session.CalroNexManager;
import app.settings.FtpSettings;
import app.store.RecordStore;
import app.task.CallbackAdapter;
import app.task.TaggedHolder;
import app.tasks.ContextTaskScheduler;
import app.tasks.TaskConfig;
import app.tasks.TaskInitializer;
import app.tasks.TaskUploader;
import app.transcode.AnimatedTranscoder;
import app.transcode.Transcoder;
import app.transport2.TransportRuntime;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Timer;

/**
 * Library code that R8 merged into {@link ProviderHolder}: a media3 stream-event registration,
 * Tink's AesGcmSivKey builder, Glide's drawable-to-bytes transcoder and datatransport's runtime and
 * scheduler providers. Those libraries hold them; nothing in the app calls them, so this file stays
 * out of the build (build/excluded.txt).
 */
final class ProviderHolderLibraryInternals implements InstanceProvider, Transcoder {
   /**
    * Picks the branch in get(). 2 builds a TransportRuntime, and any other value, including the 1
    * set by the binding constructor, builds a ContextTaskScheduler.
    */
   int type;
   Object primary;
   Object secondary;
   Object tertiary;

   ProviderHolderLibraryInternals(BindingUtils binding) {
      this.type = 1;
      this.tertiary = binding;
      // primary must hold the Handler before the registration below reads it, because the
      // CountConsumer is built from that cast value.
      this.primary = MediaUtil.createHandler(null);
      // The callback wraps this object, is kept in secondary and is also passed as the
      // registration's second argument.
      NamedExecutor callback = new NamedExecutor(this);
      this.secondary = callback;
      binding.track.registerStreamEventCallback(new CountConsumer((Handler)this.primary, 1), callback);
   }

   /**
    * Checks run in a fixed order: parameters, key material, key length, then the ID requirement
    * against the variant. For example, parameters with keySize 32 and 16 bytes of material throw
    * "Key size mismatch" before the variant is looked at.
    */
   public GcmSivKey build() throws GeneralSecurityException {
      GcmSivParameters parameters = (GcmSivParameters)this.primary;
      if (parameters != null) {
         CallbackAdapter keyMaterial = (CallbackAdapter)this.secondary;
         if (keyMaterial != null) {
            if (parameters.keySize != ((ByteSequence)keyMaterial.target).data.length) {
               throw new GeneralSecurityException("Key size mismatch");
            } else {
               PrefixVariant noPrefix = PrefixVariant.NO_PREFIX;
               PrefixVariant variant = parameters.variant;
               // tertiary holds the ID requirement as an Integer. NO_PREFIX needs it to be null,
               // and any other variant needs it to be set; either mismatch throws
               // GeneralSecurityException.
               if (variant != noPrefix && (Integer)this.tertiary == null) {
                  throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
               } else if (variant == noPrefix && (Integer)this.tertiary != null) {
                  throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
               } else {
                  // output prefix: none, or a marker byte followed by the ID requirement
                  if (variant == noPrefix) {
                     ByteSequence.copyOf(new byte[0]);
                  } else if (variant == PrefixVariant.ZERO_PREFIX) {
                     ByteSequence.copyOf(ByteBuffer.allocate(5).put((byte)0).putInt((Integer)this.tertiary).array());
                  } else {
                     // A variant other than the three handled here throws IllegalStateException,
                     // not GeneralSecurityException, so callers catching only the checked
                     // exception will not see it.
                     if (variant != PrefixVariant.ONE_PREFIX) {
                        throw new IllegalStateException("Unknown AesGcmSivParameters.Variant: " + ((GcmSivParameters)this.primary).variant);
                     }

                     ByteSequence.copyOf(ByteBuffer.allocate(5).put((byte)1).putInt((Integer)this.tertiary).array());
                  }

                  return new GcmSivKey();
               }
            }
         } else {
            // A missing key material and a missing parameters object give the same message.
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
         }
      } else {
         throw new GeneralSecurityException("Cannot build without parameters and/or key material");
      }
   }

   @Override
   public ResourceRef transform(ResourceRef resource, LoadOptions options) {
      // The resource must hold a Drawable, or this cast throws.
      Drawable drawable = (Drawable)resource.get();
      if (drawable instanceof BitmapDrawable) {
         Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
         // The bitmap is wrapped together with the BitmapCache in primary, so the compressor in
         // secondary gets it in the form it takes.
         BitmapRef bitmapRef = BitmapRef.wrap((BitmapCache)this.primary, bitmap);
         return ((TaggedHolder)this.secondary).compressBitmap(bitmapRef, options);
      } else if (drawable instanceof AnimatedDrawable) {
         // Animated drawables skip the bitmap path and go whole to the AnimatedTranscoder in
         // tertiary, with the same options.
         return ((AnimatedTranscoder)this.tertiary).transform(resource, options);
      } else {
         // Any other drawable type gives null instead of a transcoded resource.
         return null;
      }
   }

   @Override
   public Object get() {
      switch(this.type) {
         case 2:
            // Each call reads all three providers again and makes two fresh objects built with 10,
            // so every get() returns a new runtime rather than a shared one.
            TransportRuntime runtime = new TransportRuntime(new AudioEngine(10), new FtpSettings(10), (BackendRegistry)((EnhanceEngine)this.primary).get(), (TaskUploader)((CalroNexManager)this.secondary).get(), (TaskInitializer)((BindingResult)this.tertiary).get());
            return runtime;
         default:
            // Every type other than 2 lands here. The context comes straight from the holder in
            // primary, and the store and config come from the providers in secondary and tertiary.
            Context context = (Context)((ContextHolder)this.primary).context;
            RecordStore store = (RecordStore)((StoreProvider)this.secondary).get();
            TaskConfig config = (TaskConfig)((AudioEngine)this.tertiary).get();
            return new ContextTaskScheduler(context, store, config);
      }
   }
}
