package com.elmedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is silenced for the whole class. Runtime SDK_INT tests guard the newer calls
 * instead: Settings.System.canWrite needs API 23 and is behind M, SubscriptionManager needs API 22
 * and is behind the "greater than LOLLIPOP" test, and Settings.Global is read only from LOLLIPOP
 * on.
 */
@SuppressLint("NewApi")
public class AHotSpotPlugin extends CordovaPlugin {
    
  /**
   * Set on every execute call. The static helpers that push JavaScript (get_ID, GetMAC,
   * GetUnixTime, getIntf, doIPTBL, connect, GetLicenceLevel) read this field, so each needs at
   * least one earlier execute call, or it dereferences null.
   */
  static CordovaWebView cwv;
  private static final String TAG = "AHSPlugin";
  /**
   * The three request codes tell onActivityResult which chooser a result belongs to, so they must
   * stay distinct from each other.
   */
  private static final int REQUEST_LIC_CODE = 6384;
  private static final int REQUEST_BCKG_CODE = 6385;
  private static final int REQUEST_LOGO_CODE = 6386;
  /**
   * One task on one timer, both created with the plugin instance. A TimerTask accepts only one
   * schedule call, which is why startHotspot checks Globals.ap_timer_started before scheduling it.
   */
  private APTimerTask apTask = new APTimerTask();
  private Timer apTimer = new Timer();
  private static final String ID_KEY = "android_id";
  private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
  
  /**
   * Native. The bodies live in the library loaded by the static initializer below. SendMailTLS
   * takes prefixes of these results (25 characters of setPeak, 17 of getPeak and getLow), so each
   * result must be at least that long.
   */
  private static native String getPeak();

  private static native String getLow();
  
  private static native String myPath();
  
  private static native String setPeak();
  
  /**
   * Native. It takes three strings and returns the ID text that get_ID sends to the page and that
   * SendMailTLS puts into the register mail as the hardware ID.
   */
  private static native String checkID(String c1, String c2, String c3);

  static {
    // Runs once, when the class is initialized. If the library is missing for the device ABI,
    // class initialization fails with UnsatisfiedLinkError and no member of the plugin can be
    // used.
    System.loadLibrary("ver");
  }
   
  /**
   * Configures and starts the access point. On a rooted device it installs the server binary if
   * needed, stops any running instance, applies the SSID, waits for the hotspot address, then
   * launches the binary and reports through the callback; there intf must be non-empty. Without
   * root it only enables the AP with the fixed SSID and marks the non-root session, passing intf
   * to success unchecked.
   */
  void SetSSID(final String intf, final CallbackContext callbackContext) {
    // The fixed SSID. It is used when the licence level is "0", and on the non-root path in every
    // case.
    String ssid = "AccessPointDemo.example";
    // Globals._rooted is only read here, so it must be set before the hotspot is started.
    if (Globals._rooted) {
      try {
        // Both exception kinds are only printed, so the method carries on even if this preparation
        // step failed.
        MainActivity.InstallIfNeed();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      File file_exe = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/elmedor");
      // If the binary is still missing at dataDir/exe/elmedor, InstallPbl extracts it from raw
      // resources and sets its mode through su before it is launched below.
      if(!file_exe.exists()) InstallPbl();
      if(intf != null && intf.length() > 0) {
        try {
          // Any earlier elmedor process is killed before the AP is reconfigured, which keeps a
          // single server running. A failure here is only printed.
          KillService();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // checksome(0) returns the first line of licence/level.txt, or "0" when the file is
        // missing or unreadable. It changes the AP configuration only for level 1, so this call
        // just reads. At level "0" the name in intf is ignored and the fixed SSID is used, so a
        // page asking for "Cafe" still gets the demo name.
        if(AHotSpotPlugin.checksome(0).equals("0")) {
          wifiConfig.SSID = ssid;
        } else {
          wifiConfig.SSID = intf;
        }
        Globals.wifiApManager.setWifiApConfiguration(wifiConfig);
        Globals.wifiApManager.setWifiApEnabled(null, true);
        boolean addressFound = false;
        // Wait up to about 10 s for the hotspot address to show up on an interface
        for(int tries = 0; !addressFound && tries < 10; tries++)  {
          try {
            try {
              for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface netIntf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netIntf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                  InetAddress inetAddress = enumIpAddr.nextElement();
                  if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                    if(inetAddress.getHostAddress().contains("192.168.43.1")) {
                      addressFound = true;
                    }
                  }
                }
              }
            } catch (SocketException ex) {
              Log.e(TAG, ex.toString());
            }
            // 99 sleeps of 10 ms give about 1 s between scans. An interrupt jumps to the outer
            // catch below, and the loop goes straight on to the next try.
            for(int i=1; i<100; i++){
              Thread.sleep(10);
              Thread.yield();
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // After 10 scans without a match, the callback gets this error and elmedor is not
        // launched. The AP is left enabled.
        if(!addressFound) {
          callbackContext.error("The hotspot did not get the address 192.168.43.1.");
          return;
        }
        // This adds about one more second of settling time after the address appears, before
        // elmedor is launched. Once the interrupt flag is set again in the catch, every
        // following sleep throws at once, so the rest of the delay shrinks to almost nothing.
        for(int i=1; i<100; i++){
          try{
            Thread.sleep(10);
            Thread.yield();
          }catch(InterruptedException e){
            Thread.currentThread().interrupt();
          }
        }
        
        Log.e(TAG,"YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
        // The page is sent success whatever doIPT returns. doIPT's own output check only produces
        // _Log messages.
        doIPT();
        callbackContext.success(intf);
      } else {
        callbackContext.error("Expected one non-empty string argument.");
      }
    } else {
      // This flag makes GetUnixTime send current wall-clock seconds instead of "0". stop_ap clears
      // it.
      Globals._non_root_started = true;
      WifiConfiguration wifiConfig = new WifiConfiguration();
      wifiConfig.SSID = ssid;
      Globals.wifiApManager.setWifiApConfiguration(wifiConfig);
      Globals.wifiApManager.setWifiApEnabled(null, true);
      callbackContext.success(intf);
    }
  }
  
  /**
   * Below API 23 there is no runtime check for writing system settings, so the method returns true
   * and shows no toast. From API 23 it returns Settings.System.canWrite and shows a toast either
   * way. Toast.makeText needs a thread with a Looper, so call this from the UI thread.
   */
  public static boolean checkSystemWritePermission() {
    boolean retVal = true;
    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      retVal = Settings.System.canWrite(Globals.app_ctx);
      Log.d(TAG, "Can Write Settings: " + retVal);
      if(retVal){
        Toast.makeText(Globals.app_ctx.getApplicationContext(), "Write allowed :-)", Toast.LENGTH_LONG).show();
      }else{
        Toast.makeText(Globals.app_ctx.getApplicationContext(), "Write not allowed :-(", Toast.LENGTH_LONG).show();
      }
    }
    return retVal;
  }
 
  /**
   * Opens the system screen where the user can let this package write system settings. The
   * package: URI limits the screen to this app. Globals.app_activity must be a live activity, or
   * startActivity fails.
   */
  public static void openAndroidPermissionsMenu() {
    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
    intent.setData(Uri.parse("package:" + Globals.app_ctx.getPackageName()));
    Globals.app_activity.startActivity(intent);
  }
  
  /**
   * SetSSID runs to completion first and may block for seconds. The timer is scheduled once per
   * process: first run after 3 s, then every 5 s. Each call clears the pause flag. Both happen
   * even when SetSSID reported an error to the page.
   */
  public void startHotspot(final String intf, final CallbackContext callbackContext) {
    SetSSID(intf, callbackContext);
    if(!Globals.ap_timer_started) {
      apTimer.schedule(apTask, 3000, 5000);
      Globals.ap_timer_started = true;
    }
    Globals.ap_timer_pause = false;
  }
  
  /**
   * Called on Cordova's thread pool, so the UI goes on while IsRooted waits for su, including
   * during a grant prompt.
   */
  public void th_is_rooted() {
    String is_root = IsRooted();
    // IsRooted returns only "root" or "not root". Neither contains a quote, so both fit inside the
    // double-quoted JavaScript literal.
    String js = "_Root(\"" + is_root + "\");";
    cwv.sendJavascript(js);
  }
  
  /**
   * Switches mobile data on (state 1) or off (state 0) by running "service call phone" as root
   * with the setDataEnabled transaction number read by reflection. From API 22 it makes one call
   * per subscription slot, passing that subscription's id. On API 21 it makes one call without an
   * id. Below 21 it does nothing. If the code were 12, subscription 3 with state 0 gives "service
   * call phone 12 i32 3 i32 0".
   */
  public static void setMobileNetworkfromLollipop(Context context, int state) throws Exception {
    try {
      String command = getTransactionCode(context);
      if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        SubscriptionManager localSubscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The loop bound is the slot maximum, but the index goes into the active subscription
        // list. That list must have at least that many entries; otherwise get(i) throws, the
        // exception reaches the caller, and later slots are not switched.
        for (int i = 0; i < localSubscriptionManager.getActiveSubscriptionInfoCountMax() ; ++i) {
          if (null != command && command.length() > 0) {
            String cmd = "service call phone " + command + " i32 " + localSubscriptionManager.getActiveSubscriptionInfoList().get(i).getSubscriptionId() + " i32 " + state;
            // executeCommandViaSu only starts the process and does not wait for it. The data state
            // may not have changed yet when this method returns.
            executeCommandViaSu(context, "-c", cmd);
          }
        }
      } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
        if (null != command && command.length() > 0) {
          String cmd = "service call phone " + command + " i32 " + state;
          executeCommandViaSu(context, "-c", cmd);
        }
      }
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Reads the "mobile_data" global setting and treats a missing key as 0 (off). This is the user's
   * setting, not whether a data connection is up. Below API 21 the method returns false.
   */
  private static boolean isMobileDataEnabledFromLollipop(Context context) {
    boolean state = false;
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      state = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }
    return state;
  }
  
  /**
   * Gets the ITelephony binder proxy from TelephonyManager through the hidden getITelephony
   * method. The proxy class is nested in the interface's Stub, so getDeclaringClass reaches Stub.
   * The static int TRANSACTION_setDataEnabled is then read with getInt(null). Any reflective
   * failure, such as a renamed field or blocked hidden-API access, reaches the caller.
   */
  private static String getTransactionCode(Context context) throws Exception {
    try {
      final TelephonyManager mTelephonyManager = 
        (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
      final Class<?> mTelephonyClass = 
        Class.forName(mTelephonyManager.getClass().getName());
      final Method mTelephonyMethod = 
        mTelephonyClass.getDeclaredMethod("getITelephony");
      mTelephonyMethod.setAccessible(true);
      final Object mTelephonyStub = 
        mTelephonyMethod.invoke(mTelephonyManager);
      final Class<?> mTelephonyStubClass = 
        Class.forName(mTelephonyStub.getClass().getName());
      final Class<?> mClass = 
        mTelephonyStubClass.getDeclaringClass();
      final Field field = 
        mClass.getDeclaredField("TRANSACTION_setDataEnabled");
      field.setAccessible(true);
      return String.valueOf(field.getInt(null));
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Tries up to three su locations in turn: "su" on PATH, then /system/xbin/su, then
   * /system/bin/su. Only a failure to start the process (IOException) moves on to the next one.
   * Once exec succeeds the loop stops, even if su then denies root or the command fails, because
   * neither the exit status nor the output is read.
   */
  static void executeCommandViaSu(Context context, String option, String command) {
    boolean success = false;
    String su = "su";
    for (int i = 0; i < 3; i++) {
      // Stop once one su binary has run the command.
      if (success) {
        break;
      }
      // Otherwise fall back to the other su locations.
      if (i == 1) {
        su = "/system/xbin/su";
      } else if (i == 2) {
        su = "/system/bin/su";
      }
      try {
        // Execute command as "su".
        Runtime.getRuntime().exec(new String[] { su, option, command });
        success = true;
      } catch (IOException e) {
        success = false;
        // This su binary could not be run; try the next location.
      }
    }
  }
  
 public void SendMailTLS(String to) {
    if(isOnline()) {
      String host = "mail.vendor-mail.example";
      Properties props = new Properties();
      props.put("mail.transport.protocol", "smtp");
      props.put("mail.smtp.auth", "true");
      props.put("mail.smtp.host", host);
      props.put("mail.smtp.port", "587");
      props.put("mail.smtp.ssl.trust", "mail.vendor-mail.example");
      final String to2 = to;
      Session session = Session.getInstance(props, new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          // The account name and password are prefixes of the native results. A result shorter
          // than the prefix throws StringIndexOutOfBoundsException when the session asks for
          // credentials.
          return new PasswordAuthentication(setPeak().substring(0,25), getPeak().substring(0,17));
        }
      }
      );
      try {
        // Splits at newlines and drops whitespace around each break. For example
        // "ASH42\nOwner\na@x\nb@y" gives [ASH42, Owner, a@x, b@y], and the mail's customer ID
        // becomes "42". Fewer than four lines throws IndexOutOfBoundsException, and a first line
        // shorter than 3 characters throws StringIndexOutOfBoundsException; neither is caught
        // here.
        List<String> items = Arrays.asList(to2.split("\\s*\n\\s*"));
        if(items.get(0).substring(0,3).equals("ASH")) {
          MimeMessage message = new MimeMessage(session); 
          message.setFrom(new InternetAddress(setPeak().substring(0,25))); 
          message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(getLow().substring(0,17))); 
          message.setSubject("Register Request"); 
          // replace removes every "ASH" in the first line, not only the prefix. The hardware ID
          // comes from the native checkID with three fixed arguments.
          message.setText("Start Hotspot Android" + "\r\n\r\n" + "Customer ID = " + items.get(0).replace("ASH", "") + "\r\n" + "Owner name = " + items.get(1) + "\r\n" + "E-mail 1 =  " + items.get(2) + "\r\n" + "E-mail 2 =  " + items.get(3) + "\r\n" + "Hardware ID = " + checkID("345wsrtwe","sd4567ffs2jr","2345sdt34fwe")); 
          Transport.send(message);
          Toast.makeText(Globals.app_ctx.getApplicationContext(), "You have successfully submitted a request", Toast.LENGTH_LONG).show();
        }
      } catch (MessagingException e) {
        Toast.makeText(Globals.app_ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        return;
      }
    } else {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "You must first to connect on internet!", Toast.LENGTH_LONG).show();
      return;
    }
  }
  
  /**
   * Tests whether the Wi-Fi network is connected, not whether the radio is switched on.
   */
  public  boolean isWiFiON() {
    ConnectivityManager conMan = (ConnectivityManager) Globals.app_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
  }
  
  /**
   * A null active network means no connection at all, and the method returns false.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) Globals.app_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
  
  /**
   * A two-step check: first a connected active network, then a plain HTTP request to a public site
   * that must answer with exactly 200. Any IOException gives false. Only the connect step has a
   * 1.5 s limit; reading the response has no timeout set here. The request blocks the calling
   * thread.
   */
  public  boolean isOnline() {
    boolean result = isNetworkAvailable();
    if(result) {
      try {
        URL url = new URL("http://www.google.com");
        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
        urlc.setRequestProperty("User-Agent", "Test");
        urlc.setRequestProperty("Connection", "close");
        urlc.setConnectTimeout(1500);
        urlc.connect();
        return (urlc.getResponseCode() == 200);
      } catch (IOException e) {
        return (false);
      }
    } else {
      return false;
    }
  }
  
  /**
   * Passes two fixed strings and the value from the current bench in Globals.ADB to native
   * checkID, then sends the result to the page's _DeviceID. Globals.ADB must already hold a bench;
   * writeMAC adds one when the store is empty.
   */
  public static void get_ID() throws IOException {
    String code = "";
    Bench bench = Globals.ADB.getBench();
    code = checkID("6ter05435","0h45745",bench.getBench1());
    String js = "_DeviceID(\"" + code + "\");";
    cwv.sendJavascript(js);
  }
  
  /**
   * Returns the hardware address of the first interface whose name matches interfaceName, ignoring
   * case, or of the first interface listed when interfaceName is null. The address is written as
   * upper-case hex pairs joined by dashes, e.g. "0A-1B-2C-3D-4E-5F". It returns "" when nothing
   * matches, when the chosen interface has no hardware address, or on any exception.
   */
  public static String getMACAddress(String interfaceName) {
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf : interfaces) {
        if (interfaceName != null) {
          if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
        }
        byte[] mac = intf.getHardwareAddress();
        if (mac==null) return "";
        StringBuilder buf = new StringBuilder();
        for (int idx=0; idx<mac.length; idx++)
          buf.append(String.format("%02X-", mac[idx]));   
        // Removes the dash the loop leaves after the last pair.
        if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
        return buf.toString();
      }
    } catch (Exception ex) { } // exceptions are ignored
    return "";
  }

  /**
   * Sends getBench1 of the current bench in Globals.ADB to the page's _GetMAC. As with get_ID, a
   * bench must already be stored.
   */
  private static void GetMAC() {
    Bench bench = Globals.ADB.getBench();
    String js = "_GetMAC(\"" + bench.getBench1() + "\");";
    cwv.sendJavascript(js);
  }
  
  /**
   * Opens a system chooser for a content file. The pick comes back to onActivityResult under
   * REQUEST_LIC_CODE. If no app can handle the intent, nothing happens and the page gets no reply.
   */
  private void showLicChooser() {
    Intent target = FileUtils.createGetContentIntent();
    Intent intent = Intent.createChooser(target, "Select Licence File");
    try {
      cordova.startActivityForResult(this, intent, REQUEST_LIC_CODE);
    } catch (ActivityNotFoundException e) {
    }
  }
  
  /**
   * Same flow as the licence chooser. The result arrives under REQUEST_LOGO_CODE, and only a .png
   * is accepted there.
   */
  private void showLogoChooser() {
    Intent target = FileUtils.createGetContentIntent();
    Intent intent = Intent.createChooser(target, "Select Logo Image (*.png)");
    try {
      cordova.startActivityForResult(this, intent, REQUEST_LOGO_CODE);
    } catch (ActivityNotFoundException e) {
    }
  }
  
  /**
   * Same flow again. The result arrives under REQUEST_BCKG_CODE, and only a .jpg is accepted
   * there.
   */
  private void showBckgChooser() {
    Intent target = FileUtils.createGetContentIntent();
    Intent intent = Intent.createChooser(target, "Select Background Image (*.jpg)");
    try {
      cordova.startActivityForResult(this, intent, REQUEST_BCKG_CODE);
    } catch (ActivityNotFoundException e) {
    }
  }
  
  /**
   * Creates dataDir/licence when it is missing. A failing mkdirs is not reported; later writes
   * there then fail with FileNotFoundException.
   */
  public static void MakeLicDir() {
    File folder = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence");
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each chooser result copies the picked file to a fixed place when its extension matches: png
    // to web/Bootstrap/Logo.png, jpg to web/Bootstrap/Background.jpg, lic to licence/alic.lic.
    // Otherwise a toast is shown. A cancelled pick or null data does nothing.
    switch (requestCode) {
      case REQUEST_LOGO_CODE:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Get the Uri of the selected file 
          Uri uri = data.getData();
          Log.i(TAG, "Uri = " + uri.toString());
          try {
            // Get the file path from the URI
            final String path = FileUtils.getPath(Globals.app_ctx, uri);
            final String extension = FileUtils.getExtension(path);
            // The test accepts the extension with or without a leading dot but is case-sensitive,
            // so "PNG" is rejected.
            if(!(extension.equals(".png") || extension.equals("png"))) {
              Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please choose PNG image", Toast.LENGTH_LONG).show();
            } else {
              MakeWebDir();
              // Replaces any existing logo. MakeWebDir creates web but not web/Bootstrap, so that
              // folder must already exist or FileOutputStream throws.
              copyFile(path, Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "Bootstrap" + File.separator + "Logo.png");
            }
          } catch (Exception e) {
            Log.e("FileSelectorTestActivity", "File select error", e);
          }
        }
        break;
      case REQUEST_BCKG_CODE:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Get the Uri of the selected file 
          Uri uri = data.getData();
          Log.i(TAG, "Uri = " + uri.toString());
          try {
            // Get the file path from the URI
            final String path = FileUtils.getPath(Globals.app_ctx, uri);
            final String extension = FileUtils.getExtension(path);
            if(!(extension.equals(".jpg") || extension.equals("jpg"))) {
              Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please choose JPG image", Toast.LENGTH_LONG).show();
            } else {
              MakeWebDir();
              // Same rule as the logo: the background is overwritten, and web/Bootstrap must
              // already exist.
              copyFile(path, Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "Bootstrap" + File.separator + "Background.jpg");
            }
          } catch (Exception e) {
            Log.e("FileSelectorTestActivity", "File select error", e);
          }
        }
        break;
      case REQUEST_LIC_CODE:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Get the Uri of the selected file
          Uri uri = data.getData();
          Log.i(TAG, "Uri = " + uri.toString());
          try {
            // Get the file path from the URI
            final String path = FileUtils.getPath(Globals.app_ctx, uri);
            final String extension = FileUtils.getExtension(path);
            if((extension.equals(".lic") || extension.equals("lic"))) {
              MakeLicDir();
              // The picked licence always lands under the same name, alic.lic, so a new pick
              // replaces the old one.
              copyFile(path,Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence" + File.separator + "alic.lic");
            } else {
              Toast.makeText(Globals.app_ctx.getApplicationContext(), "Wrong Extension : " + extension, Toast.LENGTH_LONG).show();
            }
          } catch (Exception e) {
            Log.e("FileSelectorTestActivity", "File select error", e);
          }
        }
        break;
    }
    // Runs for every request code, the three handled ones included.
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Copies in 1 KB chunks and truncates outputPath first. The input is opened before the try, so
   * if the output cannot be opened, finally still closes the input. The loop stops when read
   * returns -1 at end of file.
   */
  public void copyFile(String inputPath, String outputPath) throws IOException {
    InputStream in = new FileInputStream(inputPath);
    OutputStream out = null;
    try {
      out = new FileOutputStream(outputPath);
      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    } finally {
      in.close();
      if (out != null) out.close();
    }
  }

  /**
   * Returns a text for TelephonyManager's current data state, or "" when the state is none of the
   * five listed. The reflective lookup of setMobileDataEnabled runs first. If any of the six
   * caught exceptions occurs there, the state is never read and "" is returned.
   */
  public String getMobileDataEnabled() throws Exception {
    Context context = cordova.getActivity();
    String state = "";
    try {
      final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final Class conmanClass = Class.forName(conman.getClass().getName());
      final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
      iConnectivityManagerField.setAccessible(true);
      final Object iConnectivityManager = iConnectivityManagerField.get(conman);
      final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

      final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
      setMobileDataEnabledMethod.setAccessible(true);
      TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephoneManager.getDataState() == TelephonyManager.DATA_CONNECTED)
        state = "Mobile Internet Connected";
      if (telephoneManager.getDataState() == TelephonyManager.DATA_DISCONNECTED)
        state = "Mobile Internet Disconnected";
      if (telephoneManager.getDataState() == TelephonyManager.DATA_SUSPENDED)
        state = "Mobile Internet Suspended";
      if (telephoneManager.getDataState() == TelephonyManager.DATA_UNKNOWN)
        state = "Mobile Internet Unknow Status";
      if (telephoneManager.getDataState() == TelephonyManager.DATA_CONNECTING)
        state = "Mobile Internet Connecting...";
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return state;
  }
  
  /**
   * Switches mobile data on devices older than API 21. It calls the hidden
   * setMobileDataEnabled(boolean) on ConnectivityManager's internal mService binder through
   * reflection. Lookup failures are printed and swallowed. An InvocationTargetException from the
   * call itself is not caught and reaches the caller, as throws Exception allows.
   */
  public void setMobileDataEnabled(boolean enable) throws Exception {
    Context context = cordova.getActivity();
    try {
      final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final Class conmanClass = Class.forName(conman.getClass().getName());
      final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
      iConnectivityManagerField.setAccessible(true);
      final Object iConnectivityManager = iConnectivityManagerField.get(conman);
      final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
  
      final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
      setMobileDataEnabledMethod.setAccessible(true);
     
      if (enable) {
        setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
      } else {
        setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
      }
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Makes a blocking HTTP GET with the Apache client and sends the body to the page's _Log.
   * JSONObject.quote escapes quotes and newlines, so the body can sit inside the JavaScript call.
   * Any exception is swallowed, so the page hears nothing on failure.
   */
  public static void connect(String url) {
    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httpget = new HttpGet(url);
    HttpResponse response;
    try {
      response = httpclient.execute(httpget);
      Log.i("Praeda", response.getStatusLine().toString());
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        InputStream instream = entity.getContent();
        String result = convertStreamToString(instream);
        String js = "_Log(" + JSONObject.quote(result) + ");";
        cwv.sendJavascript(js);
        instream.close();
      }
    } catch (Exception e) {}
  }
  
  /**
   * Reads line by line in the platform default charset and appends "\n" after every line, so
   * "a\r\nb" gives "a\nb\n". An IOException mid-read returns what was read so far. The stream is
   * closed here on every path.
   */
  static String convertStreamToString(java.io.InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }
  /**
   * Resets the cache files to their starting state: each table file gets an empty list with zero
   * records, and each counter file gets "0". It also moves cache/level.txt into licence/level.txt,
   * overwriting it, deletes the cache copy, and creates licence/level.txt with "0" only if it is
   * still missing. The cache directory is created first if missing, and each write failure is
   * only printed.
   */
  public static void setTempDir() throws IOException {
    MakeTmpDir();
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "computers.txt", false);
      // This empty table, with counts "0" and an empty aaData list, is the reset form shared by
      // computers, accounts, price_plans, statistics and white_list.
      String cont = "{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "accounts.txt", false);
      String cont = "{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "price_plans.txt", false);
      String cont = "{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "priceplansname.txt", false);
      // priceplansname.txt gets one blank form record rather than a table: every field is empty
      // and price_options is an empty list.
      String cont = "{\"account\":\"\",\"password\":\"\",\"hour\":\"\",\"minute\":\"\",\"unlimited_time\":\"\",\"quota\":\"\",\"quota_unit\":\"\",\"download\":\"\",\"upload\":\"\",\"price_options\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "unixtime.txt", false);
      String cont = "0";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    // The licence folder must exist before level.txt can be copied into it.
    MakeLicDir();
    File file6 = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "level.txt");
    if(file6.exists()) {
      // Unlike the other steps, an IOException here leaves the method. The statistics, white_list
      // and comp_count resets below are then skipped.
      InputStream in = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "level.txt");
      OutputStream out = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence" + File.separator + "level.txt");
      byte[] buffer = new byte[64];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
      in.close();
      out.close();
      out = null;
    }
    // The delete runs whether or not a copy happened. Deleting a missing file just returns false.
    file6.delete();
    File file5 = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence" + File.separator +"level.txt");
    // An existing licence/level.txt is kept, so the licence level survives this reset.
    if(!file5.exists()) {
      try {
        FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence" + File.separator +"level.txt", false);
        String cont = "0";
        byte[] bytes = cont.getBytes();
        fout.write(bytes);
        fout.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "statistics.txt", false);
      String cont = "{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "white_list.txt", false);
      String cont = "{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try {
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "comp_count.txt", false);
      String cont = "0";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Stores the page's delete-user request as the whole content of cache/deluser.txt, in the
   * platform default charset. Each call replaces the previous request. A write error shows a short
   * toast and is logged.
   */
  private void writeDelUserFile(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "deluser.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern as the delete-user file: cache/delplan.txt holds only the latest delete request
   * for a price plan.
   */
  private void writeDelPricePlan(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "delplan.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/delstat.txt is overwritten with the latest delete request for statistics.
   */
  private void writeDelStatistics(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "delstat.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/addedituser.txt holds the latest add-or-edit request for a user, exactly
   * as the page sent it.
   */
  private void writeAddEditUser(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "addedituser.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/addeditplan.txt holds the latest add-or-edit request for a price plan.
   */
  private void writeAddEditPricePlan(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "addeditplan.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/addwhitelist.txt holds the latest white-list addition.
   */
  private void writeAddWhiteList(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "addwhitelist.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/delwhitelist.txt holds the latest white-list removal.
   */
  private void writeDelWhiteList(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "delwhitelist.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Same pattern: cache/delcomputer.txt holds the latest delete request for a computer.
   */
  private void writeDelComputer(String content) {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "delcomputer.txt", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Writes "0" to cache/editpages.txt. setPages calls it after pages.ini has been written.
   */
  private void writeEditPages() {
    try {
      MakeTmpDir();
      FileOutputStream fout = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "editpages.txt", false);
      String cont = "0";
      byte[] bytes = cont.getBytes();
      fout.write(bytes);
      fout.close();
    }
    catch (IOException e) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
      Log.e("Exception", "File write failed: " + e.toString());
    } 
  }
  
  /**
   * Seeds Globals.ADB with one bench holding content, but only when the store is empty. The first
   * value recorded stays in memory, while the file written below takes each later value. The path
   * is fixed under /data/data/com.elmedor rather than dataDir. Write failures are silent.
   */
  private static void writeMAC(String content) {
    if(Globals.ADB.getBenchCount() == 0) {
      Globals.ADB.addBench(new Bench(content, ""));
    }
    try {
      FileOutputStream fout = new FileOutputStream("/data/data/com.elmedor/id2", false);
      byte[] bytes = content.getBytes();
      fout.write(bytes);
      fout.close();
    } catch (IOException e) {
    }
  }
  
  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    // args.getString(0) is read before any action check. Every call needs at least one argument,
    // even for actions that ignore it; otherwise a JSONException goes back to Cordova.
    final String message = args.getString(0);
    PluginResult pluginResult = null;
    
    // Refreshing the static reference here lets the static helpers reach the web view of the
    // current call.
    cwv = webView;
    
    if (action.equals("getUsers")) {
      try {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("time", System.currentTimeMillis());
        pluginResult = new PluginResult(PluginResult.Status.OK, jsonObj);
      } catch (JSONException e) {
        Log.e(TAG, "Got JSON Exception " + e.getMessage());
        e.printStackTrace();
        pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
      } 
      callbackContext.sendPluginResult(pluginResult);
      return true;
    }
      
    if ("click".equals(action)) {
      try {
        // Playing the click sound touches the view hierarchy, so it is posted to the UI thread.
        // The callback gets only an error on failure, never a success.
        cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              cordova.getActivity().getWindow().getDecorView().playSoundEffect(SoundEffectConstants.CLICK);
            }
            catch (Exception ex) {
              callbackContext.error(ex.getMessage());
            }
          }
        });
      }
      catch (Exception ex) {
        callbackContext.error(ex.getMessage());
      }
      return true;
    }
    else if (action.equals("shortToast")) {
      shortToast(message, callbackContext);
      return true;
    }
    else if (action.equals("longToast")) {
      longToast(message, callbackContext);
      return true;
    }
    else if(action.equals("setSSID")) {
      Log.e(TAG,"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
      // startHotspot blocks for seconds while it waits for the access point address, so it runs on
      // Cordova's thread pool instead of the caller's thread.
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          startHotspot(message, callbackContext);
        }
      });
      return true;
    }
    else if(action.equals("onceUnixTime")) {
      // GetUnixTime answers through the page's GetUnixTime2, not through callbackContext.
      GetUnixTime();
      return true;
    }
    else if(action.equals("install")) {
      // The action is accepted and does nothing.
      return true;
    }
    else if(action.equals("quit")) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait.", Toast.LENGTH_LONG).show();
      // Mobile data is switched off before and again after the AP is torn down. From API 21 the su
      // command is attempted even without root; the toast only warns.
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          if(!Globals._rooted)
            Toast.makeText(Globals.app_ctx.getApplicationContext(), "You need rooted device!", Toast.LENGTH_LONG).show();
          setMobileNetworkfromLollipop(Globals.app_ctx, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          setMobileDataEnabled(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait.", Toast.LENGTH_LONG).show();
      // Each of these pauses is 99 × 30 ms, about 3 s, and it blocks the thread that called
      // execute. After an interrupt, the rest of the pause passes almost at once.
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }

      // The process exits only when no elmedor process was found and the internet check
      // succeeds. If a process was killed, or the device is offline, the shutdown sequence
      // continues below.
      try {
        if(!KillService() && isOnline()) { System.exit(0); }
      } catch (IOException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      try {
        // ResetDefIpt needs exe/ipt.txt, written by SaveDefIpt. If the file is missing, a
        // FileNotFoundException is printed and no rules are flushed or restored.
        ResetDefIpt();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      Globals.wifiApManager.setWifiApEnabled(null, false);
      // A cancelled java.util.Timer can never schedule again. Globals.ap_timer_started stays true,
      // so startHotspot will not try to reschedule it in this process.
      apTimer.cancel();
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          if(!Globals._rooted)
            Toast.makeText(Globals.app_ctx.getApplicationContext(), "You need rooted device!", Toast.LENGTH_LONG).show();
          setMobileNetworkfromLollipop(Globals.app_ctx, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          setMobileDataEnabled(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Wi-Fi client mode is turned back on after the AP has been disabled.
      Globals.wifiManager.setWifiEnabled(true);
      
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait.", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait..", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      // The page is asked to offer a reboot. The "reboot" action performs it through su.
      webView.sendJavascript("_askForRebbot(\"\");");
      return true;
    }
    else if(action.equals("stop_ap")) {
      // Clears the non-root flag, so GetUnixTime falls back to "0". The timer is paused through
      // Globals.ap_timer_pause instead of being cancelled, so a later startHotspot clears the flag
      // and reuses the same timer.
      Globals._non_root_started = false;
      try {
        KillService();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      try {
        ResetDefIpt();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      Globals.wifiApManager.setWifiApEnabled(null, false);
      Globals.ap_timer_pause = true;
      try {
        // setTempDir resets the cached tables and counters for the next session and keeps
        // licence/level.txt.
        setTempDir();
      } catch (IOException e) {
        e.printStackTrace();
      }
            
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          if(!Globals._rooted)
            Toast.makeText(Globals.app_ctx.getApplicationContext(), "You need rooted device!", Toast.LENGTH_LONG).show();
          setMobileNetworkfromLollipop(Globals.app_ctx, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          setMobileDataEnabled(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      Globals.wifiManager.setWifiEnabled(true);
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait.", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait..", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      Toast.makeText(Globals.app_ctx.getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(30);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      webView.sendJavascript("_askForRebbot(\"\");");
      return true;
    }
    else if(action.equals("get_3g_state")) {
      try {
        String out;
        // From API 21 the reply only says whether the mobile_data setting is on, using the same
        // two texts as the older path. Below 21, getMobileDataEnabled reports the live data state,
        // which can also be suspended, unknown or connecting, or "" after a reflection failure.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          if(isMobileDataEnabledFromLollipop(Globals.app_ctx))
            out = "Mobile Internet Connected";
          else
            out = "Mobile Internet Disconnected";
        } else {
          out = getMobileDataEnabled();
        }
        String js = "_State3g(\"" + out + "\");";
        webView.sendJavascript(js);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    }
    else if(action.equals("on3g")) {
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          if(!Globals._rooted)
            Toast.makeText(Globals.app_ctx.getApplicationContext(), "You need rooted device!", Toast.LENGTH_LONG).show();
          try {
            // Wi-Fi is switched off first. A failure here is ignored, so mobile data is still
            // requested.
            Globals.wifiManager.setWifiEnabled(false);
          } catch (Exception e) {}
          setMobileNetworkfromLollipop(Globals.app_ctx, 1);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          Globals.wifiManager.setWifiEnabled(false);
          setMobileDataEnabled(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return true;
    }
    else if(action.equals("off3g")) {
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          if(!Globals._rooted)
            Toast.makeText(Globals.app_ctx.getApplicationContext(), "You need rooted device!", Toast.LENGTH_LONG).show();
          setMobileNetworkfromLollipop(Globals.app_ctx, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          setMobileDataEnabled(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } return true;
    }
    else if(action.equals("is_rooted")) {
      // Returns at once. The answer arrives later through the page's _Root.
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          th_is_rooted();
        }
      });
      return true;
    }
    else if(action.equals("get_is_rooted")) {
      String root;
      // Reports the stored Globals._rooted flag as "1" or "0" without running su.
      if(Globals._rooted) {
        root = "1";
      } else {
        root = "0";
      }
      String js = "_RootInf(\"" + root + "\");";
      webView.sendJavascript(js);
      return true;
    }
    else if(action.equals("setRadSrv")) {
      String output = "";
      final List<String> r = new ArrayList<String>();
      r.add("");
      r.add("");
      try {
        // SetRadius blocks for several seconds while getIntf toggles the AP, and this happens on
        // the thread that called execute.
        output = SetRadius(message, r);
        Log.d("77"," output: " + output);
        File file = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator +"web" + File.separator + "fblogin.html");
        // default.zip is unpacked into web only when fblogin.html is absent, so pages already
        // unpacked are not overwritten by later calls.
        if(!file.exists()) {
          // exe/default.zip is written by restozip during Install. If it is missing, the unzip
          // error is only printed.
          String zipFilePath = Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/default.zip";
          String destDirectory = Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web";
          UnzipUtility unzipper = new UnzipUtility();
          try {
            unzipper.unzip(zipFilePath, destDirectory);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        return true;
      } catch (IOException e) {
      } catch (InterruptedException e) {
      }
      // Returning false here makes Cordova report an invalid action instead of the IOException or
      // InterruptedException.
      return false;
    }
    else if(action.equals("delete_user")) {
      writeDelUserFile(message);
      return true;
    }
    else if(action.equals("delete_priceplan")) {
      writeDelPricePlan(message);
      return true;
    }
    else if(action.equals("add_edit_user")) {
      writeAddEditUser(message);
      return true;
    }
    else if(action.equals("delete_statistics")) {
      writeDelStatistics(message);
      return true;
    }
    else if(action.equals("add_edit_priceplan")) {
      writeAddEditPricePlan(message);
      return true;
    }
    else if(action.equals("add_whitelist")) {
      writeAddWhiteList(message);
      return true;
    }
    else if(action.equals("del_whitelist")) {
      writeDelWhiteList(message);
      return true;
    }
    else if(action.equals("del_computer")) {
      writeDelComputer(message);
      return true;
    }
    else if(action.equals("select_licence")) {
      showLicChooser();
      return true;
    }
    
    else if(action.equals("select_logo")) {
      showLogoChooser();
      return true;
    }
    
    else if(action.equals("clear_logo")) {
      try {
        // Overwrites the custom logo with the blank image from raw resources. web/Bootstrap must
        // already exist.
        restoClearLogo();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return true;
    }
    
    else if(action.equals("clear_bckg")) {
      try {
        // Overwrites the custom background with the blank image from raw resources, under the same
        // folder rule.
        restoClearBckg();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return true;
    }
    
    else if(action.equals("select_bckg")) {
      showBckgChooser();
      return true;
    }
    
    else if(action.equals("get_ID")) {
      try {
        get_ID();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return true;
    }
    else if(action.equals("send_lic_req")) {
      // The online check and the mail send both run synchronously inside execute.
      SendMailTLS(message);
      return true;
    }
    else if(action.equals("get_mac")) {
      GetMAC();
      return true;
    }
    else if(action.equals("setPages")) {
       
      try {
        // The stock login.html and welcome.html are restored before pages.ini is written. Each
        // step's failure is printed, and the next step still runs.
        restoHlogin();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        restoHwelcome();
      } catch (IOException e) {
        e.printStackTrace();
      }
      
      try {
        // Unlike most actions, this one uses every entry of args, not only message.
        SetPages(args);
      } catch (IOException | InterruptedException e) {
        e.printStackTrace();
      }
      writeEditPages();
      return true;
    }
    
    else if(action.equals("reboot")) {
      // Fire-and-forget: executeCommandViaSu neither waits for the reboot nor reports whether su
      // allowed it.
      executeCommandViaSu(Globals.app_ctx, "-c", "reboot");
      return true;
    }
    // Unknown actions return false, which Cordova reports as an invalid action.
    return false;
  }
  
  /**
   * Buffers the whole raw resource in memory and writes it in one call, replacing exe/default.zip.
   * The loop ends when read returns -1. The exe folder must already exist; Install creates it
   * first.
   */
  private static void restozip() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.default_zip);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/default.zip");
    fos.write(buffer);
    fos.close();
  }
  
  /**
   * Same copy pattern. It replaces web/login.html with the stock page, so earlier edits to that
   * file are lost.
   */
  private static void restoHlogin() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.hslogin);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "login.html");
    fos.write(buffer);
    fos.close();
  }
  
  /**
   * Same copy pattern, writing the blank JPEG over web/Bootstrap/Background.jpg.
   */
  private static void restoClearBckg() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.blank_jpg);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "Bootstrap" + File.separator + "Background.jpg");
    fos.write(buffer);
    fos.close();
  }
  
  /**
   * Same copy pattern, writing the blank PNG over web/Bootstrap/Logo.png.
   */
  private static void restoClearLogo() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.blank_png);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "Bootstrap" + File.separator + "Logo.png");
    fos.write(buffer);
    fos.close();
  }
  
  /**
   * Same copy pattern. It replaces web/welcome.html with the stock page.
   */
  private static void restoHwelcome() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.hswelcome);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "welcome.html");
    fos.write(buffer);
    fos.close();
  }

  /**
   * Same copy pattern, writing the raw abench resource to exe/abench.
   */
  private static void restobench() throws IOException {
    InputStream fIn = Globals.app_ctx.getResources().openRawResource(R.raw.abench);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/abench");
    fos.write(buffer);
    fos.close();
  }
  
  private static void restoexe() throws IOException {

    MakeExeDir();
    InputStream fIn;
    // Picks the server build for the ABI name returned by native stringFromJNI. Any other name,
    // e.g. "mips", falls back to the armeabi build. stringFromJNI is called again for each
    // comparison.
    if(stringFromJNI().equals("armeabi")) {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_armeabi);
    } else if(stringFromJNI().equals("armeabi-v7a")) {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_armeabi_v7a);
    } else if(stringFromJNI().equals("x86")) {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_x86);
    } else if(stringFromJNI().equals("x86_64")) {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_x86_64);
    } else if(stringFromJNI().equals("arm64-v8a")) {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_arm64_v8a);
    } else {
      fIn = Globals.app_ctx.getResources().openRawResource(R.raw.elmedor_srv_armeabi);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int size;
    while ((size=fIn.read(buf,0,buf.length)) >= 0) {
      baos.write(buf,0,size);
    }
    fIn.close();
    byte[] buffer = baos.toByteArray();
    // Overwrites exe/elmedor. Its mode bits are set afterwards by doCHMOD in Install.
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/elmedor");
    fos.write(buffer);
    fos.close();
  }
  
  //*******************************
  // Toasts
  //*******************************
  
  // Shows the executable directory path as a short toast
  private void shortToast(String message, CallbackContext callbackContext) {
    // The page's message is not shown. It only has to be non-empty, and it is echoed back through
    // success.
    if (message != null && message.length() > 0) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(),Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe", Toast.LENGTH_SHORT).show();
      callbackContext.success(message);
    } else {
      callbackContext.error("Expected one non-empty string argument.");
    }
  }
  
  // Show a toast from the web page
  private void longToast(String message, CallbackContext callbackContext) {
    // A null or empty message gives an error callback and no toast.
    if (message != null && message.length() > 0) {
      Toast.makeText(Globals.app_ctx.getApplicationContext(), message, Toast.LENGTH_LONG).show();
      callbackContext.success(message);
    } else {
      callbackContext.error("Expected one non-empty string argument.");
    }
  }
  
  /**
   * Order matters: the directories are created first, then the bench, the server binary and the
   * zip are extracted. An IOException skips the extractions that remain, but chmod still runs.
   * Mode 6755 sets setuid and setgid plus rwxr-xr-x on elmedor.
   */
  private static void Install() {
    MakeExeDir();
    MakeWebDir();
    try {
      restobench();
      restoexe();
      restozip();
    } catch (IOException e) {
      e.printStackTrace();
    }
    doRMT();
    doCP();
    doCHMOD();
  }
  
  /**
   * Package-visible entry to the private Install, used by SetSSID.
   */
  static void InstallPbl() {
    Install();
  }
  
  public static String GetAPIntf() {
    String interf = "ap0";
    Process ifc = null;
    try {
      ifc = Runtime.getRuntime().exec("netcfg");
      BufferedReader bis = new BufferedReader(new InputStreamReader(ifc.getInputStream()));
      String line;
      while ((line = bis.readLine()) != null) {
        if (line.contains("192.168.43.1/0") || line.contains("192.168.43.1")) {
          String[] tokens = line.split("\\s+");
          if (tokens != null && tokens.length >= 4) {
            interf = tokens[0]; 
          }
        }
      }
      bis.close();
      Log.e("OLE","GetAPIntf: " + interf);
      return interf;
    } catch (IOException e) {
      Log.e("OLE","Runtime Error: " + e.getMessage());
      e.printStackTrace();
    }
    return interf;
  }
  
  /**
   * Same netcfg scan as GetAPIntf, but it takes column 4 and needs at least 5 columns. The example
   * line above gives "02:1a:11:f0:aa:bb". Without a match the result is "00:00:00:00:00:00".
   */
  public static String GetAPMAC() {
    String mac = "00:00:00:00:00:00";
    Process ifc = null;
    try {
      ifc = Runtime.getRuntime().exec("netcfg");
      BufferedReader bis = new BufferedReader(new InputStreamReader(
          ifc.getInputStream()));
      String line;
      while ((line = bis.readLine()) != null) {
        if (line.contains("192.168.43.1/0") || line.contains("192.168.43.1")) {
          String[] tokens = line.split("\\s+");
          if (tokens != null && tokens.length >= 5) {
            mac = tokens[4]; 
          }
        }
      }
      bis.close();
      Log.e("OLE","GetAPMAC: " + mac);
      return mac;
    } catch (IOException e) {
      Log.e("OLE","Runtime Error: " + e.getMessage());
      e.printStackTrace();
    }
    return mac;
  }
  
  public static void writeBench() {
    Globals.wifiApManager.setWifiApEnabled(null, true);
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    boolean addressFound = false;
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
            if(inetAddress.getHostAddress().contains("192.168.43.1")) {
              // Every matching address calls writeMAC. With several matches the file holds the
              // last MAC, while the in-memory bench keeps the first.
              writeMAC(getMACAddress(intf.getName()));
              addressFound = true;
            }
          }
        }
      }
    } catch (SocketException ex) {
      Log.e(TAG, ex.toString());
    }
    if(!addressFound) {
      Globals.wifiApManager.setWifiApEnabled(null, true);
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      try {
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
          NetworkInterface intf = en.nextElement();
          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
              if(inetAddress.getHostAddress().contains("192.168.43.1")) {
                writeMAC(getMACAddress(intf.getName()));
                addressFound = true;
              }
            }
          }
        }
      } catch (SocketException ex) {
        Log.e(TAG, ex.toString());
      }
      if(addressFound) {
        Globals.wifiApManager.setWifiApEnabled(null, false);
      }
    }
    if(!addressFound) {
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<200; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      // Converts netcfg's form to the dash form of getMACAddress, e.g. "02:1a:11:f0:aa:bb" becomes
      // "02-1A-11-F0-AA-BB".
      writeMAC(GetAPMAC().replaceAll(":","-").toUpperCase());
    }
  }


  /**
   * Finds the interface that carries the hotspot address, so SetRadius can fill #interface# and
   * #interfaceip#. It turns Wi-Fi client mode off, enables the AP, waits for it, pauses about 3 s
   * more and scans; a miss triggers one rescan after about 3 s. With no match it falls back to
   * GetAPIntf and the fixed 192.168.43.1. Progress goes to the page's _Log.
   */
  private static void getIntf(StringBuilder res_intf, StringBuilder res_intf_ip) {
    Globals.wifiManager.setWifiEnabled(false);
    String js = "_Log(\"Please wait.\");";
    cwv.sendJavascript(js);
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    Globals.wifiApManager.setWifiApEnabled(null, true);
    // Wait up to about 3 s for the access point to report itself as enabled
    for(int i=1; i<300 && !Globals.wifiApManager.isWifiApEnabled(); i++)  {
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    js = "_Log(\"Please wait..\");";
    cwv.sendJavascript(js);
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    for(int i=1; i<100; i++){
      try{
        Thread.sleep(10);
        Thread.yield();
      }catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }
    }
    boolean addressFound = false;
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
            if(inetAddress.getHostAddress().contains("192.168.43.1")) {
              // Each match appends to the builders. They must arrive empty, and a second match
              // adds its text directly after the first.
              res_intf.append(intf.getName());
              res_intf_ip.append(inetAddress.getHostAddress());
              addressFound = true;
            }
          }
        }
      }
    } catch (SocketException ex) {
      Log.e(TAG, ex.toString());
    }
    js = "_Log(\"Please wait...\");";
    cwv.sendJavascript(js);
    if(!addressFound) {
      Globals.wifiApManager.setWifiApEnabled(null, true);
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      for(int i=1; i<100; i++){
        try{
          Thread.sleep(10);
          Thread.yield();
        }catch(InterruptedException e){
          Thread.currentThread().interrupt();
        }
      }
      try {
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
          NetworkInterface intf = en.nextElement();
          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
              if(inetAddress.getHostAddress().contains("192.168.43.1")) {
                res_intf.append(intf.getName());
                res_intf_ip.append(inetAddress.getHostAddress());
                addressFound = true;
              }
            }
          }
        }
      } catch (SocketException ex) {
        Log.e(TAG, ex.toString());
      }
    }
    if(!addressFound) {
      res_intf.append(GetAPIntf());
      res_intf_ip.append("192.168.43.1");
    }
    // The AP is switched off here even after a successful scan. SetSSID later starts it again with
    // its own configuration.
    Globals.wifiApManager.setWifiApEnabled(null, false);
    js = "_Log(\"Done\");";
    cwv.sendJavascript(js);
  }
  
  /**
   * Writes web/pages.ini from the page texts by position: 0 is please_login, 1 is username, and so
   * on up to 20, url_like_2. Entries past index 20 are ignored, and a shorter array just leaves
   * out the later keys. For example ["Sign in", "User"] gives "please_login = Sign in ;" and
   * "username = User ;".
   */
  private void SetPages(JSONArray strs) throws IOException, InterruptedException {
    String sbuf = "[configuration]" + "\n";
    sbuf += "" + "\n";
    for(int i=0; i<strs.length(); i++) {
      if(i==0) {
        try {
          // A getString failure skips only this key; the remaining keys are still written.
          sbuf += "please_login = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==1) {
        try {
          sbuf += "username = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==2) {
        try {
          sbuf += "password = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==3) {
        try {
          sbuf += "login = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==4) {
        try {
          sbuf += "login_message_1 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==5) {
        try {
          sbuf += "login_message_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==6) {
        try {
          sbuf += "welcome = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==7) {
        try {
          sbuf += "continue_ = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==8) {
        try {
          sbuf += "welcome_message_1 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==9) {
        try {
          sbuf += "welcome_message_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==10) {
        try {
          sbuf += "time = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==11) {
        try {
          sbuf += "quota = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==12) {
        try {
          sbuf += "download_limit = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==13) {
        try {
          sbuf += "upload_limit = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==14) {
        try {
          sbuf += "downloaded = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==15) {
        try {
          sbuf += "uploaded = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==16) {
        try {
          sbuf += "fb_message_1 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==17) {
        try {
          sbuf += "fb_message_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==18) {
        try {
          sbuf += "social_enabled_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==19) {
        try {
          sbuf += "fb_app_id_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if(i==20) {
        try {
          sbuf += "url_like_2 = " + strs.getString(i) + " " + ";" + "\n";
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    // Truncates pages.ini and writes it in the platform default charset. The web folder must
    // already exist.
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "pages.ini");
    try{
      fos.write(sbuf.getBytes());
    } finally{
      fos.close();
    }
  }
  
  /**
   * Builds exe/elmedor.ini from a "|"-separated flag list sent by the page. #interface# and
   * #interfaceip# are replaced first with the values found by getIntf, which toggles the access
   * point and blocks for several seconds. Each known flag takes the next item as its value. For
   * example, "-d | gw1 | -b | #interface#" with interface wlan0 gives "gw_id = gw1 ;" and
   * "gw_inteface = wlan0 ;". The file is rewritten every time, and the method always returns "".
   */
  private static String SetRadius(String flags, List<String> output) throws IOException,InterruptedException {
    StringBuilder res_intf = new StringBuilder();
    StringBuilder res_intf_ip = new StringBuilder();
    getIntf(res_intf, res_intf_ip);
    String rep = flags.replace("#interface#", res_intf.toString());
    rep = rep.replace("#interfaceip#", res_intf_ip.toString());
    // Items are split at "|" with the surrounding whitespace removed, so a value cannot contain
    // "|". The index moves one step at a time, so a value spelled like a flag, such as "-d", is
    // also read as a flag on the next step.
    List<String> items = Arrays.asList(rep.split("\\s*\\|\\s*"));
    String sbuf = "[configuration]" + "\n";
    sbuf += "" + "\n";
    for (int i = 0; i < items.size(); i++) {
      Log.i("Value of element " + i,items.get(i));
      if(items.get(i).equals("-d")) {
        // Each flag needs a following item. A flag in last position makes items.get(i+1) throw
        // IndexOutOfBoundsException, which leaves execute uncaught.
        sbuf += "gw_id = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-a")) {
        sbuf += "hotspot_srv_addr = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-b")) {
        sbuf += "gw_inteface = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-c")) {
        sbuf += "gw_addr = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-l")) {
        sbuf += "speed_limit = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-i")) {
        sbuf += "max_inactive_time = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-y")) {
        sbuf += "is_service = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-e")) {
        sbuf += "auth_encr = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-t")) {
        sbuf += "interval = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-z")) {
        sbuf += "redir307 = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-h")) {
        sbuf += "http_port = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-x")) {
        sbuf += "ssl_port = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-w")) {
        sbuf += "enc_login = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-f")) {
        sbuf += "rad_authport = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-g")) {
        sbuf += "rad_acctport = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-q")) {
        sbuf += "rad_acctport = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-j")) {
        sbuf += "rad_acctport = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-o")) {
        sbuf += "rad_server = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-k")) {
        sbuf += "rad_timeout = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-p")) {
        // -p is the only flag whose value is translated: "false" gives 0, and any other text, even
        // "0", gives 1.
        if(items.get(i+1).equals("false")) {
          sbuf += "is_radius = " + "0" + " " + ";" + "\n";
        } else {
          sbuf += "is_radius = " + "1" + " " + ";" + "\n";
        }
      } else if(items.get(i).equals("-v")) {
        sbuf += "web_folder = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-1")) {
        sbuf += "dns_server = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-2")) {
        sbuf += "social_enabled = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-3")) {
        sbuf += "fb_app_id = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-4")) {
        sbuf += "fb_url = " + items.get(i+1) + " " + ";" + "\n";
      } else if(items.get(i).equals("-5")) {
        sbuf += "url_like = " + items.get(i+1) + " " + ";" + "\n";
      }
    }
    // The exe folder must already exist; Install creates it.
    FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "elmedor.ini");
    try{
      fos.write(sbuf.getBytes());
    } finally{
      fos.close();
    }
    return "";
  }

  /**
   * Opens a root shell, writes each entry as its own line and then exit. It reads one chunk of at
   * most 4096 characters of the shell's output and tells the page through _Log whether "ok"
   * appeared. The process is neither read further nor waited on, so the shell and whatever it
   * started keep running.
   */
  private static String doIPTBL(List<String> args) throws IOException,InterruptedException {
    final Process p = Runtime.getRuntime().exec("su");
    final BufferedReader r = new BufferedReader(new InputStreamReader(
        p.getInputStream()));
    final char buffer[] = new char[4096];
    final StringBuffer output = new StringBuffer();
    final DataOutputStream os = new DataOutputStream(p.getOutputStream());
    for (final String tmpCmd : args) {
      os.writeBytes(tmpCmd + "\n");
      Log.e(TAG,tmpCmd);
    }
    // Leave the root shell
    os.writeBytes("exit\n");
    os.flush();
    os.close();
    String js = "_Log(\"start\");";
    cwv.sendJavascript(js);
    
    // read blocks until the shell writes something or closes its output. If the started program
    // stays in the foreground without printing, this call waits.
    int read = r.read(buffer);
    if (read > -1) {
      output.append(buffer, 0, read);
      Log.e(TAG,output.toString());
      js = "_Log(" + JSONObject.quote(output.toString()) + ");";
      cwv.sendJavascript(js);
      // A plain substring test on that first chunk, so "ok" anywhere in the text counts as
      // started.
      if(output.toString().indexOf("ok") != -1) {
        js = "_Log(\"HotSpot is started\");";
        cwv.sendJavascript(js);
        // These branches only log which API band the device is in. API 16 to 20 also logs the
        // exact level.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          js = "_Log(\">= Marshmallow \");";
          cwv.sendJavascript(js);
        } else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          js = "_Log(\">= Lollipop \");";
          cwv.sendJavascript(js);
        } else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          js = "_Log(\">= JELLY_BEAN\");";
          cwv.sendJavascript(js);
          js = "_Log(\"" + Integer.toString(android.os.Build.VERSION.SDK_INT) + "\");";
          cwv.sendJavascript(js);
        } else {
          js = "_Log(\">= GINGERBREAD_MR1\");";
          cwv.sendJavascript(js);
        }
      } else {
        js = "_Log(\"HotSpot isn't started\");";
        cwv.sendJavascript(js);
      } 
    }
    return "";
  }
  
  /**
   * Starts the elmedor binary through doIPTBL. It returns false only when starting su or writing
   * to it throws. The "ok" check inside doIPTBL does not change the result.
   */
  private static boolean doIPT() {
    Log.e(TAG,"****************************************");
    List<String> args = new ArrayList<String>();
    args.add("-c");
    args.add(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/elmedor");
    try {
      Log.e(TAG, Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/elmedor");
      Log.d("3"," output: " + doIPTBL(args));
      return true;
    } catch (IOException e) {
      Log.e(TAG,"IOException");
      return false;
    } catch (InterruptedException e) {
      Log.e(TAG,"InterruptedException");
      return false;
    }
  }

  /**
   * Finds the running elmedor process from one root "top -n 1" snapshot and kills it. The
   * whole output is read to end-of-stream before waitFor, so a large snapshot cannot stall the
   * child on a full pipe. Returns true whenever a PID was found, even if the kill command itself
   * failed, and false when no line matched.
   */
  static boolean KillService() throws IOException,InterruptedException {
    final Process p = Runtime.getRuntime().exec("su");
    final BufferedReader r = new BufferedReader(new InputStreamReader(
        p.getInputStream()));
    final char buffer[] = new char[1024 * 40];
    final StringBuffer output = new StringBuffer();
    final DataOutputStream os = new DataOutputStream(p.getOutputStream());
    os.writeBytes("top -n 1\n");
    os.writeBytes("exit\n");
    os.flush();
    os.close();
    // Slurp the output
    int read;
    while ((read = r.read(buffer)) > 0) {
      output.append(buffer, 0, read);
    }
    List<String> items = Arrays.asList(output.toString().split("\\s*\n\\s*"));
    String pid = null;
    for (String item : items) {
      Log.d(TAG," output: " + item);
      String line = item.trim();
      // After trim, tokens[0] is the first column of the top line. For example, "1234 root ...
      // /data/data/com.elmedor/exe/elmedor" gives "1234". If the first column is not
      // numeric, Integer.parseInt below throws NumberFormatException out of this method.
      String[] tokens = line.split(" ");
      // The match uses a fixed /data/data/com.elmedor path, while the executable is installed
      // under dataDir + "exe/elmedor". The two must name the same file, or no process is ever
      // found. If several lines match, the last one wins, so at most one process is killed per
      // call.
      if(line.contains("/data/data/com.elmedor/exe/elmedor")) {
        Log.d(TAG,"killed elmedor process with pid = "+ tokens[0]);
        pid = tokens[0];
      }
    }
    // Waits for the command to finish.
    p.waitFor();
    if(pid != null ) {
      List<String> args = new ArrayList<String>();
      // The kill runs in a second root shell, and its output is only logged. parseInt turns "1234"
      // into the command "kill 1234".
      args.add("kill " + Integer.parseInt(pid));
      try {
        Log.d("3"," output: " + doSuCmds(args));
      } catch (IOException e) {
        return true;
      } catch (InterruptedException e) {
        return true;
      }
      return true;
    } else return false;
  }

  /**
   * Saves the current rules with "iptables -S" into exe/ipt.txt, which ResetDefIpt replays later:
   * the root shell's standard output is written to that path. Failures return silently.
   */
  static void SaveDefIpt() {
    MakeExeDir();
    List<String> args = new ArrayList<String>();
    // No -t option is given, so only the filter table is saved. iptables -S prints each rule as
    // iptables arguments, e.g. "-A INPUT -j ACCEPT", which is why ResetDefIpt puts "iptables " in
    // front of each line.
    args.add("iptables -S");
    try {
      String res = doSuCmds(args);
      Log.d("3"," output: " + res);
      FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
      try{
        fos.write(res.getBytes());
      } finally{
        fos.close();
      }
    } catch (IOException e) {
      return;
    } catch (InterruptedException e) {
      return;
    }
  }

  /**
   * Builds one root shell script: flush and delete the chains in the filter, nat and mangle
   * tables, replay each saved filter line, set the FORWARD policy to ACCEPT, then run netd. The
   * shell runs the lines in that order, and a failing line does not stop the later ones. A read
   * error on ipt.txt keeps the lines read so far.
   */
  private static void ResetDefIpt() throws FileNotFoundException {
    List<String> args = new ArrayList<String>();
    args.add("iptables -F");
    args.add("iptables -X");
    args.add("iptables -t nat -F");
    args.add("iptables -t nat -X");
    args.add("iptables -t mangle -F");
    args.add("iptables -t mangle -X");
    
    FileInputStream fstream = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
    String strLine;
    try {
      while ((strLine = br.readLine()) != null) {
        args.add("iptables " + strLine);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } 
    try {
      br.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    args.add("iptables -P FORWARD ACCEPT");
    args.add("netd");
    try {
      Log.d("3"," output: " + doSuCmds(args));
    } catch (IOException e) {
      return;
    } catch (InterruptedException e) {
      return;
    }
  }

  /**
   * Runs every command in one root shell and returns its standard output; standard error is not
   * read. Output is read to end-of-stream before waitFor, and the exit status is ignored. If su
   * cannot be started, exec throws IOException.
   */
  private static String doSuCmds(List<String> args) throws IOException,
    InterruptedException {
    final Process p = Runtime.getRuntime().exec("su");
    final BufferedReader r = new BufferedReader(new InputStreamReader(
        p.getInputStream()));
    final char buffer[] = new char[1024 * 4];
    final StringBuffer output = new StringBuffer();
    final DataOutputStream os = new DataOutputStream(p.getOutputStream());
    for (final String tmpCmd : args) {
      os.writeBytes(tmpCmd + "\n");
    }
    // Leave the root shell
    os.writeBytes("exit\n");
    os.flush();
    os.close();
    // Slurp the output
    int read;
    while ((read = r.read(buffer)) > 0) {
      output.append(buffer, 0, read);
    }
    // Waits for the command to finish.
    p.waitFor();
    return output.toString();
  }
    
  /**
   * mkdirs returns false when the folder already exists, so no separate check is needed here.
   */
  private static void MakeExeDir() {
    File folder = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe");
    folder.mkdirs();
  }
  
  private static void MakeWebDir() {
    File folder = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web");
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }
  }
  
  public static void MakeTmpDir() {
    File folder = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache");
    if (!folder.isDirectory()) {
      folder.mkdirs();
    }
  }

  private static boolean doRMT() {
    return true;
  }
  
  private static boolean doCP() {
    return true;
  }
  
  /**
   * Sets setuid and setgid plus rwxr-xr-x on the server binary through a root shell. It returns
   * true whenever the shell ran, even if chmod printed an error, because the output is only
   * logged.
   */
  private static boolean doCHMOD() {
    List<String> args = new ArrayList<String>();
    args.add("chmod 6755 " + Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe/elmedor");
    try {
      Log.d("3"," output: " + doSuCmds(args));
      return true;
    } catch (IOException e) {
      return false;
    } catch (InterruptedException e) {
      return false;
    }
  }
  
  /**
   * Native. restoexe compares its result against ABI names to choose the server build.
   */
  private static native String stringFromJNI();
  
  /**
   * Starts su, asks it to write a file, and reads the exit status. Any value but 255 counts as
   * root, so a shell that starts but fails the echo still gives "root". An exec failure or an
   * interrupt gives "not root". waitFor blocks until the user answers any grant prompt.
   */
  public static String IsRooted() {
    Process process = null;
    String is_root = "root";
    try {
      process = Runtime.getRuntime().exec("su");
      DataOutputStream os = new DataOutputStream(process.getOutputStream());
      os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
      os.writeBytes("exit\n");
      os.flush();
      try {
        process.waitFor();
        if (process.exitValue() != 255) {
          is_root = "root";
        } else {
          is_root = "not root";
        }
      } catch (InterruptedException e) {
        is_root = "not root";
      }
    } catch (IOException e) {
      is_root = "not root";
    }
    return (is_root);
  }
  
  static void GetUnixTime() {
    // Rooted devices send the first line of cache/unixtime.txt, which setTempDir resets to "0",
    // and fall back to "0" when the file is empty or unreadable. A started non-root hotspot sends
    // the current epoch seconds, e.g. 123456789 ms gives "123456". In every other case the page
    // gets "0".
    if(Globals._rooted) {
      try {
        FileInputStream fstream = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "cache" + File.separator + "unixtime.txt");
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine;
        strLine = br.readLine();
        if (strLine != null) {
          // The line goes unescaped into a double-quoted JavaScript literal, so the file must hold
          // plain digits.
          String js = "GetUnixTime2(" + "\"" + strLine + "\");";
          cwv.sendJavascript(js);
        } else {
          strLine = "0";
          String js = "GetUnixTime2(" + "\"" + strLine + "\");";
          cwv.sendJavascript(js);
        }
        in.close();
      } catch (Exception e) {
        String strLine = "0";
        String js = "GetUnixTime2(" + "\"" + strLine + "\");";
        cwv.sendJavascript(js);
      }
    } else if(Globals._non_root_started) {
      long nUnixTime = System.currentTimeMillis() / 1000L;
      String js = "GetUnixTime2(" + "\"" + Long.toString(nUnixTime) + "\");";
      cwv.sendJavascript(js);
    } else {
      String strLine = "0";
      String js = "GetUnixTime2(" + "\"" + strLine + "\");";
      cwv.sendJavascript(js);
    }
  }
  
  /**
   * Returns the first line of licence/level.txt untrimmed, or "0" when the file is missing, empty
   * or unreadable; "0 " with a trailing space does not count as level 0. With level 1 and result
   * "0", it also compares the connected Wi-Fi SSID with the fixed demo name. If they differ, it
   * stores the demo name as the AP configuration.
   */
  static String checksome(int level) {
    String strLine = "0";
    try {
      FileInputStream fstream = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator +"licence" + File.separator + "level.txt");
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      strLine = br.readLine();
      if (strLine != null) {
      } else {
        strLine = "0";
      }
      in.close();
    } catch (Exception e) {
      strLine = "0";
    }
    if(level == 1 && strLine.equals("0")) {
      String cur_ssid = "";
      WifiInfo wifiInfo = (WifiInfo) Globals.wifiManager.getConnectionInfo();
      if (Globals.wifiManager != null && Globals.wifiManager.getConnectionInfo().getSSID() != null) {
        cur_ssid = wifiInfo.getSSID();
        if(cur_ssid.equals("AccessPointDemo.example") == false) {
          WifiConfiguration wifiConfig = new WifiConfiguration();
          wifiConfig.SSID = "AccessPointDemo.example";
          Globals.wifiApManager.setWifiApConfiguration(wifiConfig);
        }
      }
    }
    return (strLine);
  }
  
  /**
   * Uses the same reading rule as checksome. The result goes to the page's GetLicLevel2 instead of
   * being returned, and the AP configuration is never changed.
   */
  static void GetLicenceLevel() {
    try {
      FileInputStream fstream = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "licence" + File.separator + "level.txt");
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String strLine = null;
      strLine = br.readLine();
      if (strLine != null) {
        String js = "GetLicLevel2(" + "\"" + strLine + "\");";
        cwv.sendJavascript(js);
      } else {
        strLine = "0";
        String js = "GetLicLevel2(" + "\"" + strLine + "\");";
        cwv.sendJavascript(js);
      }
      in.close();
    } catch (Exception e) {
      String strLine = "0";
      String js = "GetLicLevel2(" + "\"" + strLine + "\");";
      cwv.sendJavascript(js);
    }
  }
}
