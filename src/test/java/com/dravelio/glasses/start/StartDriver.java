package com.dravelio.glasses.start;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.ble.StandInGlasses;
import app.task.AiRuntime;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as Android would, under Robolectric (the application from the manifest,
 * then the launcher activity from its launch intent), and does the phone's part for a person:
 * it reads typed actions, one a line, from the file named by -Dactions (README: build/start.sh
 * passes standard input), and prints what each screen shows.
 *
 * The phone's part: Bluetooth, location and an online network, each permission the app asks for granted (deny
 * refuses one), a location fix; the stand-in servers of stubs/ started on this machine, the app's
 * server address pointed at them; the stand-in glasses (app.ble.StandInGlasses) on the phone's
 * Bluetooth. The screens are kept as a stack: back, or a screen that finishes, returns to the one
 * below; a dialog the app shows is printed and tapped like a screen; a new toast (or popup message) is printed.
 *
 * Actions: print | tap ID_OR_TEXT (or *N, the Nth clickable view) | scroll ID_OR_TEXT | drag ID FRACTION | type ID_OR_TEXT TEXT | back | wait MILLIS [steps] | png FILE
 *   | glasses bk|my NAME | glasses file PATH | glasses refuse | glasses code N | glasses off | glasses away | glasses near | glasses press ai|photo|video|aud_rec [stop]
 *   | glasses audio WAV | mic WAV | press ID_OR_TEXT | release | hold ID_OR_TEXT
 *   | server broadcast NAME | server firmware KIND VERSION FILE [OTA_TYPE] | server command NAME [REMIND_TIME]
 *   | server voice LANG GENDER CODE NAME [DESCRIPTION]
 *   | deny PERMISSION | location LAT LON
 *   | place NAME LAT LON | notify PACKAGE TITLE TEXT | call NUMBER | wifi SSID... | broadcast ACTION [KEY=VALUE...] | launch | pick FILE...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp", shadows = {com.dravelio.glasses.device.navigation.ui.NavigationSearchActivityTest.PlaceBook.class, PhoneLocation.class,
        PhoneWifiDirect.class, StartDriver.Player.class, StartDriver.Retriever.class, app.binding2.DeviceLogTransferTest.DirectoryOpen.class}, instrumentedPackages = "com.google.android.gms.location")
public class StartDriver {
    private final PrintStream out = System.out;
    private ActivityController<? extends Activity> current;
    /** The screens below the current one, the nearest first, with the request code each was started for. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int currentRequestCode = -1;
    private final Set<String> denied = new HashSet<>();
    /** The files the person picks in the next phone picker the app opens for a result. */
    private final List<android.net.Uri> picks = new ArrayList<>();
    private StandInServers servers;
    private StandInGlasses glasses;
    private CharSequence lastToast;
    private final java.util.Set<View> popups = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        // The app's own log (android.util.Log) goes to a file beside the build, for reading after a run.
        org.robolectric.shadows.ShadowLog.stream = new PrintStream(new FileOutputStream(System.getProperty("applog", "target/start-app.log")), true);
        Context context = RuntimeEnvironment.getApplication();
        phone(context);
        servers = new StandInServers().startAll();
        AiRuntime.controller.config.baseUrlOverride = servers.baseUrl();
        // The key the AI stand-in opens sign-in requests with, handed over with its address.
        AiRuntime.controller.config.aesKey = servers.ai.key();
        AiRuntime.controller.config.payCertificationUrlOverride = servers.baseUrl();
        AiRuntime.controller.config.licenseUrlOverride = servers.licence.baseUrl();
        app.navigation3.GoogleRouteProvider.baseUrl = servers.routes.baseUrl();
        // The debug-control token the person sets on this phone (the control broadcast's token= must match it).
        com.dravelio.glasses.device.debug.AdbDeviceControlReceiver.controlToken = "adb-control-token";
        out.println("== servers: " + servers.baseUrl() + " (licence " + servers.licence.baseUrl() + ")");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        out.println("== start: " + context.getClass().getName() + " -> " + launch.getComponent().getClassName());
        open(launch);
        String file = System.getProperty("actions", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                try {
                    act(line);
                } catch (RuntimeException e) {
                    out.println("! " + e);
                }
                settle();
            }
        } finally {
            servers.stopAll();
            if (glasses != null) glasses.ftp.stop();
        }
    }

    /** The phone: Bluetooth and location on, the app's permissions granted as a person allows them. */
    private void phone(Context context) throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Wi-Fi Direct (PhoneWifiDirect), which the glasses' media import joins.
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        // The app's stabilize workers, which it binds (Messenger services): the system creates them and hands their binder.
        // Each answers the intent the app binds it with (a binder set for no intent would answer every bind).
        for (Intent bind : new Intent[] {new Intent(context, com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService.class)
                .setAction("com.dravelio.glasses.action.RUN_ALLWINNER_STABILIZE"),
                new Intent(context, com.dravelio.glasses.home.media.stabilize.process.FfmpegWorkerService.class)}) {
            android.app.Service service = Robolectric.buildService(Class.forName(bind.getComponent().getClassName()).asSubclass(android.app.Service.class)).create().get();
            Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setLocationEnabled(true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // On the internet: the active network has it, as the app's network checks ask.
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), online);
        // The phone's media store answers a delete as Android's does (PhoneMedia).
        PhoneMedia.store = org.robolectric.shadows.ShadowContentResolver.getProvider(android.provider.MediaStore.AUTHORITY_URI);
        Robolectric.setupContentProvider(PhoneMedia.class, android.provider.MediaStore.AUTHORITY);
        // The phone's SMS inbox, where `sms` puts a message (PhoneSms).
        Robolectric.setupContentProvider(PhoneSms.class, "sms");
        // The phone's id (Settings.Secure.ANDROID_ID), which every phone has.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1e9c2b7d3f4e60");
        // The phone's player plays an audio file for as long as it lasts (ffprobe reads its length).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(length(source), 0));
        // A file given as an open descriptor (the recordings' player) is known by the file it reads.
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> path(fd));
        grant(context);
    }

    private void grant(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
            if (denied.contains(permission)) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
            } else {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
    }

    /** The phone's media player keeps its playback parameters (speed, pitch) and plays at its speed, which Robolectric's player has none of. */
    @org.robolectric.annotation.Implements(android.media.MediaPlayer.class)
    public static class Player extends org.robolectric.shadows.ShadowMediaPlayer {
        private android.media.PlaybackParams params = new android.media.PlaybackParams();
        private float speed = 1f;

        @org.robolectric.annotation.Implementation
        protected android.media.PlaybackParams getPlaybackParams() {
            return params;
        }

        @org.robolectric.annotation.Implementation
        protected void setPlaybackParams(android.media.PlaybackParams params) {
            // A playing file keeps what it played at the old speed and goes on at the new one.
            boolean playing = isReallyPlaying();
            if (playing) doStop();
            this.params = params;
            speed = params.getSpeed();
            if (playing) doStart();
        }

        /** The time played since the last start counts at the speed. */
        @Override
        public int getCurrentPositionRaw() {
            int from = org.robolectric.util.ReflectionHelpers.getField(this, "startOffset");
            return from + Math.round((super.getCurrentPositionRaw() - from) * speed);
        }

        /** While it plays, the file's next event (its end) comes sooner or later by the speed. */
        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            super.postEventDelayed(event, isReallyPlaying() ? (long) (delay / speed) : delay);
        }
    }

    /** The phone's metadata reader tells a file's duration (ffprobe reads it) and gives a video's frame (ffmpeg takes it out), which Robolectric's knows only when given. */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class Retriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(org.robolectric.shadows.util.DataSource source) {
            int ms = length(source);
            if (ms > 0) addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            super.setDataSource(source);
        }

        @Override
        protected android.graphics.Bitmap getFrameAtTime(long timeUs, int option) {
            android.graphics.Bitmap frame = super.getFrameAtTime(timeUs, option);
            if (frame != null) return frame;
            try {
                Object source = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(this, "dataSource"), "dataSource");
                File png = File.createTempFile("frame", ".png");
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6), "-i",
                        String.valueOf(source), "-frames:v", "1", png.getPath()).redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                p.waitFor();
                frame = android.graphics.BitmapFactory.decodeFile(png.getPath());
                png.delete();
                return frame;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The path of the file an open descriptor reads (its own name when it is none). */
    private static String path(java.io.FileDescriptor fd) {
        try {
            java.lang.reflect.Field number = java.io.FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            return fd.toString();
        }
    }

    /** The length in ms of the file a player is given (0 when it is no file ffprobe reads). */
    private static int length(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field path = source.getClass().getDeclaredField("dataSource");
            path.setAccessible(true);
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    String.valueOf(path.get(source))).redirectErrorStream(true).start();
            return (int) (Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private void glasses(String[] words) throws Exception {
        String what = words.length > 1 ? words[1] : "";
        String arg = words.length > 2 ? words[2] : "";
        switch (what) {
            case "bk":
            case "my": {
                if (glasses != null) glasses.ftp.stop();
                File folder = java.nio.file.Files.createTempDirectory("glasses").toFile();
                glasses = new StandInGlasses(arg.isEmpty() ? "Cam Glasses" : arg, what.equals("my"),
                        what.equals("my") ? "AA:BB:CC:DD:EF:01" : "AA:BB:CC:DD:EE:01", folder);
                servers.device.addBroadcastName(glasses.name);
                PhoneWifiDirect.glasses = glasses;
                out.println("glasses " + what + " \"" + glasses.name + "\" at " + glasses.address + ", FTP side " + folder);
                break;
            }
            case "file": glasses.put(new File(arg)); break;
            // Glasses bound to another phone: they refuse the app's code and a new bind without a factory reset.
            case "refuse": glasses.refuse = true; glasses.pairingCode = 999999; break;
            case "code": glasses.pairingCode = Integer.parseInt(arg); break;
            case "press":
                if ("ai".equals(arg)) glasses.pressAi();
                else glasses.media(arg.split(" ")[0], !arg.endsWith(" stop"));
                break;
            case "audio": glasses.audio(new File(arg)); break;
            case "off": glasses.off(); break;
            case "away": glasses.off(); glasses.away = true; break;
            case "near": glasses.away = false; break;
            case "photo":
            case "video":
            case "aud_rec": glasses.media(what, !"stop".equals(arg)); break;
            default: out.println("! unknown glasses action: " + what);
        }
    }

    private void server(String[] words) throws Exception {
        String[] args = words.length > 2 ? words[2].split("\\s+") : new String[0];
        switch (words[1]) {
            case "broadcast": servers.device.addBroadcastName(words[2]); break;
            case "feature": for (String feature : args) servers.device.addFeature(feature); break;
            case "video_type": servers.device.setVideoType(args[0]); break;
            case "command": servers.ai.command(args[0], args.length > 1 ? args[1] : null); break;
            case "voice": servers.ai.addVoice(args[0], Integer.parseInt(args[1]), args[2], args[3],
                    args.length > 4 ? String.join(" ", java.util.Arrays.copyOfRange(args, 4, args.length)) : args[3]); break;
            case "scene": servers.transcription.addScene(args[0], args[1],
                    args.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length)) : args[1]); break;
            case "firmware":
                servers.device.release(Integer.parseInt(args[0]), args[1], new File(args[2]),
                        args.length > 3 ? Integer.parseInt(args[3]) : 0);
                break;
            default: out.println("! unknown server action: " + words[1]);
        }
    }

    private void location(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            Shadows.shadowOf(manager).simulateLocation(fix);
        }
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "print": print(); break;
            case "tap": if (!tapLink(root(), line.substring(4).trim())) click(find(line.substring(4).trim())); break;
            case "type": {
                View field = find(words[1]);
                ((TextView) field).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back": {
                Dialog dialog = shownDialog();
                if (dialog != null) dialog.onBackPressed();
                else current.get().onBackPressed();
                break;
            }
            case "glasses": glasses(words); break;
            case "server": server(words); break;
            case "deny": denied.add(words[1].contains(".") ? words[1] : "android.permission." + words[1]); grant(RuntimeEnvironment.getApplication()); break;
            case "location": location(Double.parseDouble(words[1]), Double.parseDouble(words[2].trim())); break;
            case "place": {
                // A place the phone's geocoder knows: NAME (may hold spaces) LAT LON.
                String[] p = line.split("\\s+");
                android.location.Address place = new android.location.Address(java.util.Locale.getDefault());
                place.setFeatureName(String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length - 2)));
                place.setAddressLine(0, place.getFeatureName());
                place.setLatitude(Double.parseDouble(p[p.length - 2]));
                place.setLongitude(Double.parseDouble(p[p.length - 1]));
                com.dravelio.glasses.device.navigation.ui.NavigationSearchActivityTest.PlaceBook.places.add(place);
                break;
            }
            case "notify": {
                // A notification of another app, as the system hands it to the app's listener service (only once its access is on).
                String[] p = line.split("\\s+", 4);
                String listeners = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners");
                if (listeners == null || !listeners.contains(RuntimeEnvironment.getApplication().getPackageName() + "/")) {
                    out.println("! notification access is off: the app's listener gets nothing");
                    break;
                }
                android.app.Notification note = new androidx.core.app.NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "chat")
                        .setContentTitle(p[2]).setContentText(p.length > 3 ? p[3] : "").build();
                Robolectric.setupService(com.dravelio.base.ble.cmd.notification.listener.service.NotificationCollectorService.class)
                        .onNotificationPosted(new android.service.notification.StatusBarNotification(p[1], p[1], 1, null,
                                android.os.Process.myUid(), 0, 0, note, android.os.Process.myUserHandle(), System.currentTimeMillis()));
                break;
            }
            case "call": {
                // An incoming call: the phone-state broadcast, then the ringing call state. A call still ringing ends first
                // (its caller hangs up: the phone goes IDLE a moment before the new call rings).
                Context context = RuntimeEnvironment.getApplication();
                android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (phone.getCallState() == android.telephony.TelephonyManager.CALL_STATE_RINGING) {
                    context.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                            .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_IDLE));
                    Shadows.shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
                    for (int step = 0; step < 15; step++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); settle(); }
                }
                context.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING)
                        .putExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER, words[1]));
                ShadowLooper.idleMainLooper();
                Shadows.shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, words[1]);
                break;
            }
            case "sms": {
                // A text message arrives: the phone puts it in its inbox (which signals the change on content://sms/).
                String[] p = line.split("\\s+", 3);
                android.content.ContentValues message = new android.content.ContentValues();
                message.put("address", p[1]);
                message.put("body", p.length > 2 ? p[2] : "");
                message.put("date", System.currentTimeMillis());
                RuntimeEnvironment.getApplication().getContentResolver().insert(android.net.Uri.parse("content://sms/inbox"), message);
                break;
            }
            case "wifi": {
                // The Wi-Fi networks the phone sees, the strongest first, each with a password.
                java.util.List<android.net.wifi.ScanResult> seen = new java.util.ArrayList<>();
                String[] p = line.split("\\s+");
                for (int i = 1; i < p.length; i++) {
                    android.net.wifi.ScanResult network = new android.net.wifi.ScanResult();
                    network.SSID = p[i];
                    network.BSSID = String.format("02:00:00:00:00:%02x", i);
                    network.level = -40 - 10 * i;
                    network.capabilities = "[WPA2-PSK-CCMP][ESS]";
                    seen.add(network);
                }
                Shadows.shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(seen);
                break;
            }
            case "wait": {
                // The phone's clock and the app's worker threads both move on. After `wait N steps` frames come with the
                // clock's steps until a plain wait (left free, an animation runs the clock on: a playing record to its end).
                org.robolectric.shadows.ShadowChoreographer.setPaused(words.length > 2 && words[2].equals("steps"));
                for (long left = Long.parseLong(words[1]); left > 0; left -= 100) {
                    Thread.sleep(Math.min(100, left));
                    ShadowLooper.idleMainLooper(Math.min(100, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                    settle();
                }
                break;
            }
            case "pick": {
                // The phone's picker hands content URIs of its documents provider, with a name, size and type.
                if (picks.isEmpty()) org.robolectric.Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
                for (String path : line.substring(4).trim().split("\\s+")) {
                    picks.add(android.net.Uri.parse("content://" + PickedFiles.AUTHORITY + new File(path).getAbsolutePath()));
                }
                break;
            }
            case "launch": {
                // A later start from the launcher: the app's screens close (its process and data stay), its launcher screen opens.
                for (; current != null; current = below.poll()) current.pause().stop().destroy();
                requestCodes.clear();
                Context context = RuntimeEnvironment.getApplication();
                open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                break;
            }
            case "broadcast": {
                // A broadcast of the phone (or adb): ACTION, then extras key=value (an integer or true/false as such, else text).
                String[] p = line.split("\\s+");
                Intent intent = new Intent(p[1]);
                for (int i = 2; i < p.length; i++) {
                    String[] kv = p[i].split("=", 2);
                    String value = kv.length > 1 ? kv[1] : "";
                    if (value.matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(value));
                    else if (value.equals("true") || value.equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(value));
                    else intent.putExtra(kv[0], value);
                }
                // Sent ordered, as `am broadcast` sends it, and the result code and data that came back printed as it prints them.
                RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent done) {
                        out.println("Broadcast completed: result=" + getResultCode() + (getResultData() == null ? "" : ", data=\"" + getResultData() + "\""));
                    }
                }, null, 0, null, null);
                break;
            }
            case "drag": {
                // A finger goes down at the view's start, drags to FRACTION of its width and lifts; with
                // "up" it goes down at the view's middle and drags up by FRACTION of its height (a wheel).
                View bar = find(words[1]);
                String[] how = words[2].trim().split("\\s+");
                boolean up = how.length > 1 && how[1].equals("up");
                float y = bar.getHeight() / 2f, to = (up ? -bar.getHeight() : bar.getWidth()) * Float.parseFloat(how[0]);
                long t = android.os.SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, y, 0));
                for (int i = 1; i <= 10; i++) bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, up ? 0 : to * i / 10, up ? y + to * i / 10 : y, 0));
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, up ? 0 : to, up ? y + to : y, 0));
                break;
            }
            case "png": png(words[1]); break;
            case "mic": mic(new File(words[1])); break;
            case "press": {
                // A press kept on a view (hold to talk) until release; the phone's microphone hears its WAV from the start.
                pressed = find(line.substring(6).trim());
                while (!pressed.isClickable() && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
                micAt = 0;
                pressed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                break;
            }
            case "hold": {
                // A long press: the view, or the nearest one around it that takes long presses.
                View target = find(line.substring(5).trim());
                while (!target.isLongClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performLongClick();
                break;
            }
            case "release": pressed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0)); break;
            case "scroll": scroll(find(line.substring(6).trim())); break;
            default: out.println("! unknown action: " + words[0]);
        }
    }

    /** Where the phone's microphone is in its WAV (bytes of 16 kHz mono PCM); a press starts it again. */
    private volatile int micAt;
    /** The view a press is kept on. */
    private View pressed;

    /**
     * The phone's microphone: the WAV, made 16 kHz mono 16-bit PCM by the machine's ffmpeg, is what the
     * app's AudioRecord reads (Robolectric's ShadowAudioRecord source), at the pace of speech, then silence.
     */
    private void mic(File wav) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", wav.getPath(), "-f", "s16le", "-ac", "1", "-ar", "16000", "-").start();
        byte[] pcm = p.getInputStream().readAllBytes();
        p.waitFor();
        micAt = 0;
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int at = micAt;
                int n = Math.max(0, Math.min(size, pcm.length - at));
                System.arraycopy(pcm, at, data, offset, n);
                java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
                micAt = at + n;
                return size;
            }
        });
        out.println("mic: " + pcm.length / 32 + " ms of " + wav.getName());
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && (current.get().getClass() == type || below.stream().anyMatch(c -> c.get().getClass() == type))) {
            // CLEAR_TOP, as Android does: the screens above the started one's instance finish; with SINGLE_TOP that
            // instance gets the intent (onNewIntent), else it finishes too and a new one starts.
            current.pause().stop();
            while (current.get().getClass() != type) {
                out.println("== finished: " + current.get().getClass().getName());
                current.destroy();
                current = below.pop();
                currentRequestCode = requestCodes.pop();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                current.restart().newIntent(intent).resume();
                out.println("== screen: " + type.getName());
                return;
            }
            current.destroy();
            current = null;
        }
        if (current != null) {
            if (current.get().isFinishing()) {
                current.pause().stop().destroy();
            } else {
                current.pause().stop();
                below.push(current);
                requestCodes.push(currentRequestCode);
            }
        }
        current = Robolectric.buildActivity(type, intent).setup();
        currentRequestCode = requestCode;
        out.println("== screen: " + type.getName());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = services.get(name);
        if (running == null) {
            running = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
            services.put(name, running);
            out.println("== service: " + name);
        }
        running.withIntent(intent).startCommand(0, services.size());
    }

    private static boolean inApp(Intent intent) {
        try {
            return intent.getComponent() != null && Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        open(intent, -1);
    }

    /**
     * Runs what is due (the main looper, the glasses' answers), then follows an activity the screen
     * started, or goes back to the one below a screen that finished, with its result.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            boolean acted = glasses != null && glasses.step();
            // A service the app starts runs, as Android runs it (created once, then each start handed over).
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                startService(service);
                acted = true;
            }
            // Each start is kept twice (with its request code, and among the application's starts).
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = next == null ? null
                    : Shadows.shadowOf(current.get()).getNextStartedActivityForResult();
            if (next != null && !inApp(next)) {
                // A page of the phone's own (settings, share sheet, browser): the person comes back.
                out.println("== phone: " + next);
                if (android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(next.getAction())) {
                    // The person turns the app's notification access on there.
                    Context app = RuntimeEnvironment.getApplication();
                    android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/"
                            + com.dravelio.base.ble.cmd.notification.listener.service.NotificationCollectorService.class.getName());
                }
                current.pause().stop().restart();
                if (forResult != null && !picks.isEmpty()) {
                    // The phone's picker: the person picks the files of the last `pick`.
                    Intent data = new Intent().setData(picks.get(0));
                    android.content.ClipData clip = android.content.ClipData.newRawUri(null, picks.get(0));
                    for (android.net.Uri uri : picks.subList(1, picks.size())) clip.addItem(new android.content.ClipData.Item(uri));
                    data.setClipData(clip);
                    out.println("== picked: " + picks);
                    picks.clear();
                    Shadows.shadowOf(current.get()).receiveResult(forResult.intent, Activity.RESULT_OK, data);
                }
                current.resume();
            } else if (next != null) {
                open(next, forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
            } else if (current.get().isFinishing()) {
                out.println("== finished: " + current.get().getClass().getName());
                if (below.isEmpty()) return;
                ActivityController<? extends Activity> done = current;
                int code = currentRequestCode;
                current = below.pop();
                currentRequestCode = requestCodes.pop();
                done.pause().stop().destroy();
                if (code >= 0) {
                    Shadows.shadowOf(current.get()).receiveResult(done.get().getIntent(),
                            Shadows.shadowOf(done.get()).getResultCode(), Shadows.shadowOf(done.get()).getResultIntent());
                }
                current.restart().resume();
                out.println("== screen: " + current.get().getClass().getName());
            } else if (!acted) {
                break;
            }
        }
        android.widget.Toast shown = ShadowToast.getLatestToast();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast == null && shown != null && shown.getView() != null) {
            toast = firstText(shown.getView());
        }
        if (toast != null && !toast.toString().equals(String.valueOf(lastToast))) {
            out.println("toast: \"" + toast + "\"");
        }
        lastToast = toast;
        // A popup message (a PopupWindow of its own) is printed like a toast.
        for (View view : popupViews()) {
            if (popups.add(view) && firstText(view) != null) out.println("popup: \"" + firstText(view) + "\"");
        }
    }

    /** The popup windows showing over the screen (their decor views). */
    private static List<View> popupViews() {
        List<View> shown = new ArrayList<>();
        try {
            java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : new ArrayList<>((List<?>) views.get(android.view.WindowManagerGlobal.getInstance()))) {
                if (view.getClass().getName().endsWith("PopupDecorView")) shown.add((View) view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return shown;
    }

    private View root() {
        Dialog dialog = shownDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return current.get().getWindow().getDecorView();
    }

    /** The topmost dialog still showing (a picker closed over a dialog leaves that dialog on the screen). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private void print() {
        out.println("== screen: " + current.get().getClass().getName());
        print(root(), 0);
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = describe(view);
        if (text != null) out.println("  ".repeat(Math.min(depth, 12)) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private String describe(View view) {
        String id = idName(view);
        String kind = view.getClass().getSimpleName();
        StringBuilder s = new StringBuilder("[" + kind + (id == null ? "" : " #" + id) + "]");
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            s.append(" text=\"").append(edit.getText()).append("\" hint=\"").append(edit.getHint() == null ? "" : edit.getHint()).append('"');
        } else if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // A switch or box with no words still shows: it is a control with a state; so does a clickable text (tap *N counts it).
            if ((t == null || t.length() == 0) && id == null && !(view instanceof Checkable) && !view.isClickable()) return null;
            s.append(" \"").append(t).append('"');
        } else if (view instanceof ImageView) {
            if (id == null && view.getContentDescription() == null && !view.isClickable()) return null;
            if (view.getContentDescription() != null) s.append(" (").append(view.getContentDescription()).append(')');
        } else if (id == null && !view.isClickable()) {
            return null;
        }
        if (view instanceof Checkable) s.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
        if (view instanceof android.widget.SeekBar) s.append(" [").append(((android.widget.SeekBar) view).getProgress()).append('/').append(((android.widget.SeekBar) view).getMax()).append(']');
        if (view.isClickable()) s.append(" *");
        return s.toString();
    }

    private static String idName(View view) {
        // Ids made at run time (View.generateViewId) have no package byte and no name.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private View find(String key) {
        if (key.matches("\\*\\d+")) {
            // *N: the Nth clickable view of the screen, in print order (from 1).
            java.util.List<View> clickable = new java.util.ArrayList<>();
            collectClickable(root(), clickable);
            int n = Integer.parseInt(key.substring(1));
            if (n >= 1 && n <= clickable.size()) return clickable.get(n - 1);
        }
        // A finger taps the window on top: a popup window (a menu, a list) over the screen (shown from its window) is
        // looked in first, the topmost first (one that takes no touch, a message, lets the finger through), then the
        // screen, then a popup left under a dialog.
        List<View> popups = popupViews();
        View found = null;
        for (int i = popups.size() - 1; i >= 0; i--) {
            android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popups.get(i).getLayoutParams();
            boolean touchable = (at.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            if (found == null && touchable && at.token == root().getApplicationWindowToken()) found = find(popups.get(i), key);
        }
        if (found == null) found = find(root(), key);
        for (View popup : popups) if (found == null) found = find(popup, key);
        if (found == null) throw new IllegalArgumentException("no view with id or text: " + key);
        return found;
    }

    /** Scrolls a list or scroll view (the given one or the nearest around it) on by its own size, as a swipe does. */
    private static void scroll(View view) {
        View target = view;
        while (!(target instanceof androidx.recyclerview.widget.RecyclerView || target instanceof android.widget.ScrollView
                || target instanceof android.widget.HorizontalScrollView || target instanceof androidx.core.widget.NestedScrollView)
                && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        boolean sideways = target instanceof android.widget.HorizontalScrollView || target.canScrollHorizontally(1);
        target.scrollBy(sideways ? target.getWidth() : 0, sideways ? 0 : target.getHeight() * 2 / 3);
    }

    /** Taps a link inside a shown text (a clickable span) whose words are the key, as a finger on it does. */
    private static boolean tapLink(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            for (android.text.style.ClickableSpan link : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                if (key.contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapLink(((ViewGroup) view).getChildAt(i), key)) return true;
        }
        return false;
    }

    private static void collectClickable(View view, java.util.List<View> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.isClickable()) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectClickable(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static CharSequence firstText(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) return ((TextView) view).getText();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(view))) return view;
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ImageView && view.getContentDescription() != null && key.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), key);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view around it; a list's row that is not clickable itself is the list's item click on it. */
    private static void click(View view) {
        View target = view;
        View row = view;
        while (!target.isClickable() && target.getParent() instanceof View) { row = target; target = (View) target.getParent(); }
        // Pressed while it clicks, as under a finger (the app tells a person's taps from its own changes so).
        View tapped = target.isClickable() ? target : view;
        // A disabled view takes the finger but does not click.
        if (!tapped.isEnabled()) { System.out.println("not enabled: the tap does nothing"); return; }
        if (tapped instanceof android.widget.AbsListView && row != tapped) {
            // A finger on a list's row: the list clicks that row's item (its position and id), as a ListView does.
            android.widget.AbsListView list = (android.widget.AbsListView) tapped;
            int position = list.getPositionForView(row);
            row.setPressed(true);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            row.setPressed(false);
            return;
        }
        tapped.setPressed(true);
        tapped.performClick();
        tapped.setPressed(false);
    }

    private void png(String path) throws Exception {
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // A popup window over the screen (a menu) is drawn where it lies.
        for (View popup : shownDialog() == null ? popupViews() : new ArrayList<View>()) {
            android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
            canvas.save();
            canvas.translate(at.x, at.y);
            popup.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("saved " + path);
    }

    /**
     * The phone's media store: Robolectric's (FakeMediaProvider), but a delete by a collection's URI deletes
     * the rows its selection matches and answers how many, 0 for none, as Android's does (the fake matches
     * such a delete to no row and throws "Could not find entries").
     */
    public static final class PhoneMedia extends android.content.ContentProvider {
        static android.content.ContentProvider store;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) { return store.query(uri, columns, selection, args, order); }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, android.os.Bundle args, android.os.CancellationSignal signal) { return store.query(uri, columns, args, signal); }
        @Override public String getType(android.net.Uri uri) { return store.getType(uri); }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return store.insert(uri, values); }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return store.update(uri, values, selection, args); }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException { return store.openFile(uri, mode); }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            if (String.valueOf(uri.getLastPathSegment()).matches("\\d+")) return store.delete(uri, selection, args);
            int deleted = 0;
            try (android.database.Cursor rows = store.query(uri, new String[] {"_id"}, selection, args, null)) {
                while (rows != null && rows.moveToNext()) deleted += store.delete(android.content.ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
            }
            return deleted;
        }
    }

    /** The phone's documents provider for the files the person picks: name, size, type and contents. */
    public static final class PickedFiles extends android.content.ContentProvider {
        static final String AUTHORITY = "com.android.providers.picked";

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            String name = uri.getPath();
            return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
