package ai.assistant;

import android.graphics.Bitmap;
import androidx.media3.ui.PlayerView;
import com.dravelio.glasses.home.media.DispatchRunnable;

import java.lang.reflect.Method;

/**
 * Library code that R8 merged into {@link ListenerProxyHandler}: media3-ui PlayerView's proxied
 * image output (onImageAvailable posts the bitmap to the player view), served by media3-ui;
 * nothing in the app builds a handler for it, so this file stays out of the build
 * (build/excluded.txt).
 */
final class ListenerProxyHandlerLibraryInternals {
   final Object target;

   ListenerProxyHandlerLibraryInternals(Object target) {
      this.target = target;
   }

   Object invoke(Object proxy, Method method, Object[] args) {
            int playerFlag = PlayerView.G;
            PlayerView playerView = (PlayerView) this.target;
            if (method.getName().equals("onImageAvailable")) {
               // The bitmap is the second argument of onImageAvailable. It is posted rather than
               // used on the calling thread.
               Bitmap bitmap = (Bitmap) args[1];
               playerView.o.post(new DispatchRunnable(27, playerView, bitmap));
            }

            return null;
   }
}
