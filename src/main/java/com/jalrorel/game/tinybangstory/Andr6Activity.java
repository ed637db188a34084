/*
 * Gates game start behind Android runtime permissions and also reports network state to its
 * caller. onCreate fixes landscape orientation, picks localized dialog texts from the default
 * locale, and works out which manifest permissions still need granting. A caller polls
 * getNeedWhile: the first call shows an explanation dialog whose OK button requests the
 * permissions, and later calls return 0 once every listed permission is recorded as granted.
 * onRequestPermissionsResult records grants, asks again, or shows a settings-or-quit dialog.
 * Static flags (showBegWindow, needPerm, noPermissionDenied, tryPermReq) carry the state between
 * these calls.
 */
package com.jalrorel.game.tinybangstory;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalrorel.sdk.android.HCApplication;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Andr6Activity extends HCApplication implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Set in onCreate; the dialog builders, their button handlers and the permission requests
	 * reach the activity through it.
	 */
	public static Andr6Activity 					instance 			= null;
	/**
	 * While false, myLog discards every message.
	 */
	private boolean 								MYDEBUG 			= false;
	/**
	 * True until the explanation dialog has been tried once, or until requestMultiplePermissions
	 * finds no request is needed; getNeedWhile checks it first.
	 */
	private static boolean 							showBegWindow 		= true;
	/**
	 * Keys are a parameter name, optionally followed by an underscore and a language code; only
	 * getStringByParam reads them.
	 */
	private static Map<String, String> 				translations 		= new HashMap<String, String>();
	/**
	 * Cleared when any result in the latest code-99 callback is a denial; the exit dialog buttons
	 * act only while it is false.
	 */
	private static boolean 							noPermissionDenied = true;
	/**
	 * Parallel to manifestPermissions: entry j becomes true once manifestPermissions[j] is
	 * reported granted. Allocated only when a request is needed.
	 */
	private static boolean[] 						permissionGranted 	= null;
	/**
	 * Filtered, storage-first list from getPermissionsList; the same array is passed to every
	 * permission request and indexes permissionGranted.
	 */
	private static String[] manifestPermissions = null;
	private int manifestPermissionsCount = 0;
	/**
	 * Stays true until all listed permissions are granted; volatile, so a write made in the
	 * permission callback is visible to whichever thread polls getNeedWhile.
	 */
	private static volatile boolean 				needPerm 			= true;
	/**
	 * Localized dialog texts, filled in onCreate and read when the dialogs are built.
	 */
	private static String messBeg 			= "";
	private static String messEnd 			= "";
	private static String messExit 			= "";
	private static String messSettings 		= "";
	/**
	 * Language code of the default locale, captured when the activity object is constructed.
	 */
	String lang = java.util.Locale.getDefault().getLanguage();
	/**
	 * Remaining automatic re-requests after a result with no denial but not every permission
	 * granted; static, so one count is shared by every instance in the process.
	 */
	static int tryPermReq = 3;
	private void myLog(String s1, String s2){
		if(MYDEBUG) Log.v(s1, s2);
	}

/**
 * Ends the process; on Lollipop and later finishAndRemoveTask first removes the task from the
 * recents list before System.exit(0).
 */
private void closeApp(){
	myLog("!!! Ya", "!!! CLOSE APP");
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		finishAndRemoveTask();
		System.exit(0);
	}else
		System.exit(0);
}

/**
 * Looks up param through a fallback chain and returns an empty string if no key matches. Example:
 * param header under a German locale tries header_de, then header_en, then header.
 */
public static String getStringByParam(String param) {
		String lang = java.util.Locale.getDefault().getLanguage();
		String s = translations.get(param + "_" + lang);
		if (s == null) {
			s = translations.get(param + "_en");
		}
		if (s == null) {
			s = translations.get(param);
		}
		return s == null ? "" : s;
	}
//----------------------------------------------------------------------------------------------
//--------------------------------------     ON PAUSE    ---------------------------------------
//----------------------------------------------------------------------------------------------
@Override
protected void onPause() {
	myLog("!!! Ya", "!!! onPause");
	super.onPause();
	myLog("!!! Ya", "!!! onPause--");
}
//----------------------------------------------------------------------------------------------
//------------------------------------     ON RESUME    ----------------------------------------
//----------------------------------------------------------------------------------------------
@Override
protected void onResume() {
	myLog("!!! Ya", "!!! onResume");
	super.onResume();
	myLog("!!! Ya", "!!! onResume--");
}


//----------------------------------------------------------------------------------------------
//------------------------------------     ON CREATE    ----------------------------------------
//----------------------------------------------------------------------------------------------
@Override
protected void onCreate(Bundle savedInstanceState) {
	myLog("!!! Ya", "!!! onCreate");
	super.onCreate(savedInstanceState);
	// Assigned before anything else because the dialogs, getNeedWhile and the request calls all go
	// through instance.
	instance = this;
	instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	// English texts are set first on each onCreate, so any language below that leaves a string
	// unset keeps the English one; Portuguese keeps the English messEnd, Korean the English
	// messSettings.
	messBeg = "Permission required. Access to the file system is required to save game\u201cs resources.";
	messEnd = "Please allow all requested permissions otherwise the game will not work properly.";
	messExit = "Quit";
	messSettings = "Settings";
	if (lang.equalsIgnoreCase("de")) {
		messBeg = "Erlaubnis erforderlich. Um Spiel Ressourcen zu sparen, muss das Spiel Zugriff auf das Dateisystem haben.";
		messEnd = "Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig.";
		messExit = "Beenden";
		messSettings = "Einstellungen";
	} else if (lang.equalsIgnoreCase("fr")) {
		messBeg = "Permission requise. Pour enregistrer leurs ressources, le jeu doit avoir acc\u00e8s au syst\u00e8me de fichiers.";
		messEnd = "Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement.";
		messExit = "Quitter";
		messSettings = "Param\u00e8tres";
	} else if (lang.equalsIgnoreCase("es")) {
		messBeg = "Se requiere permiso. Se requiere acceso al sistema de archivos para guardar los recursos del juego.";
		messEnd = "Acepta todos los permisos solicitados, de lo contrario el juego no funcionar\u00e1 correctamente.";
		messExit = "Quitar";
		messSettings = "Configuraci\u00f3n";
	} else if (lang.equalsIgnoreCase("pt")) {
		messBeg = "Permiss\u00e3o necess\u00e1ria. Para economizar recursos do jogo, o jogo precisa de acesso ao sistema de arquivos.";
		messExit = "Sair";
		messSettings = "Configura\u00e7\u00f5es";
	} else if (lang.equalsIgnoreCase("it")) {
		messBeg = "Per salvare le risorse di gioco, il gioco ha bisogno di accedere al file system.";
		messEnd = "Consenti tutti i permessi richiesti, altrimenti il gioco non funzioner\u00e0 correttamente.";
		messExit = "Abbandona";
		messSettings = "Impostazioni";
	} else if (lang.equalsIgnoreCase("ru")) {
		messBeg = "Необходимо разрешение. Для сохранения своих ресурсов игре необходим доступ к файловой системе.";
		messEnd = "Пожалуйста, дайте все необходимые разрешения, в противном случае игра не будет работать должным образом.";
		messExit = "Выйти";
		messSettings = "Настройки";
	} else if (lang.equalsIgnoreCase("ko")) {
		messBeg = "게임의 리소스를 절약하려면 파일 시스템에 대한 액세스 권한이 필요합니다.";
		messEnd = "을 허용하십시오 모든 요청 권한 그렇지 않으면 게임이 정상적으로 작동하지 않습니다.";
		messExit = "취소";
	} else if (lang.equalsIgnoreCase("zh") && (java.util.Locale.getDefault().getScript().equals("Hant") || java.util.Locale.getDefault().getCountry().matches("TW|HK|MO"))) {
		messBeg = "需要訪問文件系統來保存遊戲資源。";
	} else if (lang.equalsIgnoreCase("zh")) {
		messBeg = "需要访问文件系统来保存游戏资源。";
	} else if (lang.equalsIgnoreCase("pl")) {
		messExit = "Wyjd\u017a";
		messSettings = "Ustawienia";
	}

	// Runs after the texts are set; it decides whether showBegWindow and needPerm stay true.
	requestMultiplePermissions();
	myLog("!!! Ya", "!!! onCreate--");
}
//----------------------------------------------------------------------------------------------
//-------------------------------------     ON DESTROY    --------------------------------------
//----------------------------------------------------------------------------------------------
@Override
protected void onDestroy() {
	myLog("!!! Ya", "!!! onDestroy");
	// Drops the shared permission arrays before the process ends.
	manifestPermissions = null;
	permissionGranted = null;
	closeApp();
}
//----------------------------------------------------------------------------------------------
//-------------------------------     REQUEST MULTIPLE PERMISSIONS    --------------------------
//----------------------------------------------------------------------------------------------
private void requestMultiplePermissions() { // запрос пермишнов
	myLog("!!! Ya", "!!! requestMultiplePermissions");
	manifestPermissions = getPermissionsList();
	manifestPermissionsCount = manifestPermissions.length;
	myLog("!!! Ya", "!!! requestMultiplePermissions manifestPermissionsCount = " + manifestPermissionsCount);
	
	// Only the count matters here; permissionGranted is not pre-filled with the permissions
	// already granted.
	int grantedCount = 0;
	for (int i = 0; i < manifestPermissionsCount; i++) {
	    if (ContextCompat.checkSelfPermission(getApplicationContext(), manifestPermissions[i]) == PackageManager.PERMISSION_GRANTED) {
	        grantedCount++;
			myLog("!!! Ya", "!!! " + manifestPermissions[i] + " granted");
	    }
	}
	myLog("!!! Ya", "!!! grantedCount = " + grantedCount);
	// A request is needed only on Android M or later with at least one listed permission not yet
	// granted. The new array starts all false, so even entries granted earlier wait for the
	// callback to mark them. Otherwise both flags drop and getNeedWhile returns 0 on its first
	// call.
	if(manifestPermissionsCount > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantedCount < manifestPermissionsCount){
	     // инициализируем массив доступов
		 permissionGranted = new boolean[manifestPermissionsCount];
	}else {
		needPerm = false;
		showBegWindow = false;
	}
	myLog("!!! Ya", "!!! requestMultiplePermissions--  needPerm = " + needPerm);
}
//----------------------------------------------------------------------------------------------
//----------------------------     ON REQUEST PERMISSIONS RESULT    ---------------------------
//----------------------------------------------------------------------------------------------
@Override
public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
	myLog("!!! Ya", "!!! onRequestPermissionsResult" + requestCode);

	// 99 is the request code every requestPermissions call in this class uses; other codes are
	// only logged.
	if (requestCode == 99) { // проверка на полученные доступы

		// Reset for each callback, so the outcome reflects only this result.
		noPermissionDenied = true;
		myLog("!!! Ya", "!!! requestCode == 99");
		// Walks the results in order. Granted entries are matched by name, ignoring case, to their
		// slot in permissionGranted. The first denial stops the walk, so later results in the same
		// callback are not recorded.
		for (int i = 0; i < grantResults.length; i++) {
			myLog("!!! Ya", "!!! " + i + ") grantResults[i] = " + grantResults[i] + "  permissions[i] = " + permissions[i]);
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // проверка - получен ли доступ
				// ------------------------- если разрешение на использование получено
				// запишем полученное разрешение в boolean[] permissionGranted
				for (int j = 0; j < manifestPermissions.length; j++) {
					if (manifestPermissions[j].equalsIgnoreCase(permissions[i])) {
						permissionGranted[j] = true;
						myLog("!!! Ya", "!!! " + manifestPermissions[j]);
						break;
					}
				}
			} else {
				noPermissionDenied = false;// permission not granted
				break;
			}
		}

		if(!noPermissionDenied){
			myLog("!!! Ya", "!!! ne grantResults Is Empty");
			// firstTry lives in shared preferences and survives restarts: the first denial ever
			// shows the repeat dialog, and every later denial shows the exit dialog.
			SharedPreferences prefs = instance.getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE);
			boolean firstTry = prefs.getBoolean("firstTry", true);
			if(firstTry == true){
				SharedPreferences.Editor editor = prefs.edit();
				// Stored before the dialog is built, so the repeat dialog is offered at most once
				// even if building it fails.
				editor.putBoolean("firstTry", false);// set firstTry == false
				editor.apply();

				try{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						// Material light alert theme from M on, device default light theme before
						// it.
						showRepeatMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
					}else
						showRepeatMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
				}catch (Exception e) {
					myLog("!!! Ya", "!!! catch 2");
				}

			}else{
				try{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						showExitMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
					}else
						showExitMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
				}catch (Exception e) {
					myLog("!!! Ya", "!!! catch 2");
					// If the exit dialog cannot be built, the app closes directly.
					closeApp();// exit without permission screen
				}
			}

		}else{// no permission denied
			myLog("!!! Ya", "!!! grantResults Is Empty");
			// allGranted ends true only if every permissionGranted entry is true, an AND over the
			// array. A callback with no denial can still leave it false, for example when the
			// result arrays are empty because the request was interrupted.
			boolean allGranted = true;
			for (int j = 0; j < manifestPermissions.length; j++) {
				if (allGranted && permissionGranted[j]) {
					allGranted = true;
				} else {
					allGranted = false;
				}
			}
			if (allGranted) {// если все разрешения получены
				myLog("!!! Ya", "!!!  needPerm = 0 (1)");
				needPerm = false;
				showBegWindow = false;
			} else {
				// tryPermReq starts at 3, so three such results re-request (count 2, 1, 0), and
				// the fourth drops it to -1 and ends the process after a 10 ms sleep.
				tryPermReq--;
				if(tryPermReq < 0) {
					SystemClock.sleep(10);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
						System.exit(0);
					}else
						System.exit(0);
				}else {
					ActivityCompat.requestPermissions(this, manifestPermissions, 99);
				}
			}

		}
	}
	myLog("!!! Ya", "!!! onRequestPermissionsResult--");
}
//----------------------------------------------------------------------------------------------
//-----------------------------------     GET PERMISSIONS LIST    -------------------------------
//----------------------------------------------------------------------------------------------
public final String[] getPermissionsList() { // получаем список запрашиваемых пермишнов
	myLog("!!! Ya", "!!! getPermissionsList");
	// Whitelist of runtime permissions the game may ask for; manifest entries missing from it are
	// never requested.
	final String[] allpermission = new String[]
			{
					//calendar
					Manifest.permission.READ_CALENDAR,
					Manifest.permission.WRITE_CALENDAR,
					//camera
					Manifest.permission.CAMERA,
					//contacts
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.GET_ACCOUNTS,
					//location
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					//micro
					Manifest.permission.RECORD_AUDIO,
					//phone
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.WRITE_CALL_LOG,
					"com.android.voicemail.permission.ADD_VOICEMAIL",
					Manifest.permission.USE_SIP,
					Manifest.permission.PROCESS_OUTGOING_CALLS,
					//sensors
					Manifest.permission.BODY_SENSORS,
					//sms
					Manifest.permission.SEND_SMS,
					Manifest.permission.RECEIVE_SMS,
					Manifest.permission.READ_SMS,
					Manifest.permission.RECEIVE_WAP_PUSH,
					Manifest.permission.RECEIVE_MMS,
					//storage
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
	String[] manifestPermissions = null;
	PackageInfo packageInfo = null;
	try {
		// GET_PERMISSIONS makes requestedPermissions hold the manifest's uses-permission entries.
		packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		myLog("!!! Ya", "!!! catch 3");
		closeApp();
	}
	manifestPermissions = packageInfo.requestedPermissions;
	boolean hasReadStorage = false;
	boolean hasWriteStorage = false;
	List<String> permList = new ArrayList<String>();
	
	// Only manifest entries that also appear in allpermission are kept, in manifest order.
	// Matching ignores case. Storage entries are held back in hasReadStorage and hasWriteStorage
	// and placed in front afterwards.
	for(int i = 0; i < manifestPermissions.length; i++){
		for(int j = 0; j < allpermission.length; j++){
			if(manifestPermissions[i].equalsIgnoreCase(allpermission[j])){
			    if(manifestPermissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
			        hasReadStorage = true;
				else if(manifestPermissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			        hasWriteStorage = true;
                else 
                    permList.add(allpermission[j]);
                    		
              // One match per manifest entry is enough; the list stores the whitelist's spelling
              // of the name, not the manifest's.
              break;      		
			}
		}
    }
    
    // storage permissions go first: READ at 0, WRITE right after it
    if (hasReadStorage) {
        if(permList.size() == 0)
            permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        else {
            // Puts READ at index 0 by copying the current first entry to the end and overwriting
            // slot 0, so that entry moves last instead of everything shifting.
            permList.add(permList.get(0));
            permList.set(0, Manifest.permission.READ_EXTERNAL_STORAGE);
        } 
    }
        
    if (hasWriteStorage) {
        if(permList.size() == 0)
            permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else {
            // pos is 1 when READ already holds slot 0, else 0; the entry at pos moves to the end.
            // Example: manifest CAMERA, WRITE, RECORD_AUDIO, READ gives CAMERA, RECORD_AUDIO; READ
            // makes READ, RECORD_AUDIO, CAMERA; WRITE then yields READ, WRITE, CAMERA,
            // RECORD_AUDIO.
            int pos = permList.get(0).equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) ? 1 : 0;
            // When READ is the only entry, pos equals the size, so WRITE is simply appended after
            // it.
            if (pos < permList.size()) {
                permList.add(permList.get(pos));
                permList.set(pos, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else
                permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } 	
    }

    for(int i = 0; i < permList.size(); i++)
		myLog("!!! Ya", "!!! permission: " + permList.get(i));

	myLog("!!! Ya", "!!! getPermissionsList--");
	return permList.toArray(new String[permList.size()]);
}
//----------------------------------------------------------------------------------------------
//---------------------------------------     NEED WHILE    -----------------------------------------
//----------------------------------------------------------------------------------------------

public int getNeedWhile() {
	// Returns 1 while the caller must keep waiting and 0 once no request is pending. The first
	// call with showBegWindow set only shows the explanation dialog and returns 1; later calls
	// recheck permissionGranted and return 0 once every entry is true.
	int out = 1;
	if (showBegWindow == true) {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				showBegMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
			else
				showBegMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
		}catch (Exception e) {
			// A dialog that cannot be built ends the app, because its OK button is what starts the
			// permission request.
			closeApp();// exit without permission screen
		}
		// Cleared after the first attempt, so the next poll does not show the dialog again.
		showBegWindow = false;

	} else {
		if (needPerm == true) {
			// Same AND over permissionGranted as in the permission callback; once it holds,
			// needPerm stays false and every later call returns 0.
			if(manifestPermissions.length > 0){
				boolean allGranted = true;
				for (int j = 0; j < manifestPermissions.length; j++) {
					if (allGranted && permissionGranted[j]) {
						allGranted = true;
					} else {
						allGranted = false;
					}
				}
				if (allGranted) { // если все разрешения получены
					needPerm = false;
				}
			}
		}

		if (needPerm == false) {
	    	myLog("!!! Ya", "!!! needWhile GO");
	    	out = 0;
		}
	}

	return out;
}


//----------------------------------------------------------------------------------------------
//---------------------------------------     IS_NETWORK_CONNECTED    --------------------------------------
//----------------------------------------------------------------------------------------------
public int isConnectingToInternet() {

	// Returns 1 if any network reports the CONNECTED state, else 0; it checks connection state
	// only, not whether the internet is actually reachable.
	int out = 0;

	ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	// Lollipop and later walk Network objects; older versions read the getAllNetworkInfo array
	// instead.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
        Network[] networks = connectivityManager.getAllNetworks();
        NetworkInfo networkInfo;
        for (Network mNetwork : networks) {
            networkInfo = connectivityManager.getNetworkInfo(mNetwork);
            // getNetworkInfo can return null for a network that went away after getAllNetworks
            // listed it, hence the null check.
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                out = 1;
        		break;
            }
        } 
    }
    else {
    	if (connectivityManager != null) {
    		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
    		if (info != null) {
    			for (int i = 0; i < info.length; i++) {
    				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
    					out = 1;
    	        		break;
    				}
    			}
    		}
    	}
	}

    return out;
}

//----------------------------------------------------------------------------------------------
//----------------------------------------     SHOW EXIT MESS    -------------------------------------
//----------------------------------------------------------------------------------------------
private void showExitMess(final AlertDialog.Builder alert){
	myLog("!!! Ya", "!!! showExitMess");
	// The no-argument Handler binds to the calling thread's Looper; the helper thread only posts
	// back to it, so the dialog is built and shown on the thread that called this method.
	final Handler mHandler = new Handler();
	Thread t = new Thread(new Runnable() {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The header text is a fallback title; the app label loaded below replaces it
					// when available, and a failed lookup leaves the dialog without an icon.
					alert.setTitle(getStringByParam("header"));
					alert.setMessage(messEnd);
					Drawable icon = null;
					CharSequence name = null;
					try {
						final PackageManager pm = instance.getPackageManager();
						final PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
						icon = pi.applicationInfo.loadIcon(pm);
						name = pi.applicationInfo.loadLabel(pm);

					} catch (Throwable t) {
						t.printStackTrace();
					}

					if (icon != null)
						alert.setIcon(icon);
					
					if (name != null)
						alert.setTitle(name);
					
					// Not cancelable, so the dialog closes only through one of its buttons.
					alert.setCancelable(false);
					alert.setPositiveButton(messSettings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Both buttons act only while permissions are pending and a denial is
							// recorded; otherwise a click just dismisses the dialog.
							if (needPerm && manifestPermissions.length > 0 && !noPermissionDenied) {//settings
								try{
									final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// Opens this app's details page in system settings, and the
									// app closes right after starting it.
									intent.setData(Uri.parse("package:" + LoaderActivity.m_Activity.getPackageName()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									LoaderActivity.m_Activity.startActivity(intent);
								}catch (ActivityNotFoundException e) {
									// Falls back to the general application list when the details
									// screen cannot be resolved.
									Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									LoaderActivity.m_Activity.startActivity(intent);
								}

								SystemClock.sleep(10);
								myLog("!!! Ya", "!!! CLOSE APP sleep 10");
								closeApp();
							}
						}
					});
					alert.setNegativeButton(messExit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							if (needPerm && manifestPermissions.length > 0 && !noPermissionDenied) {
								myLog("!!! Ya", "!!! CLOSE APP ne sleep 10");
								closeApp();
							}
						}
					});
					alert.show();
				}
			});
		}
	});
	t.start();
}
//----------------------------------------------------------------------------------------------
//----------------------------------------     SHOW REPEAT MESS    -------------------------------------
//----------------------------------------------------------------------------------------------
private void showRepeatMess(final AlertDialog.Builder alert){
	myLog("!!! Ya", "!!! showRepeatMess");
	// Same dialog setup as showExitMess with messEnd, but a single OK button repeats the code-99
	// request, whose result comes back through onRequestPermissionsResult.
	final Handler mHandler = new Handler();
	Thread t = new Thread(new Runnable() {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					alert.setTitle(getStringByParam("header"));
					alert.setMessage(messEnd);
					Drawable icon = null;
					CharSequence name = null;
					try {
						final PackageManager pm = instance.getPackageManager();
						final PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
						icon = pi.applicationInfo.loadIcon(pm);
						name = pi.applicationInfo.loadLabel(pm);

					} catch (Throwable t) {
						t.printStackTrace();
					}

					if (icon != null)
						alert.setIcon(icon);
					
					if (name != null)
						alert.setTitle(name);

					alert.setCancelable(false);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ActivityCompat.requestPermissions(instance, manifestPermissions, 99);
						}
					});
					alert.show();
				}
			});
		}
	});
	t.start();
}
//----------------------------------------------------------------------------------------------
//----------------------------------------     SHOW BEG MESS    -------------------------------------
//----------------------------------------------------------------------------------------------
private void showBegMess(final AlertDialog.Builder alert){
	myLog("!!! Ya", "!!! showBegMess");
	// Shows messBeg with the same setup; its OK button issues the first code-99 permission
	// request.
	final Handler mHandler = new Handler();
	Thread t = new Thread(new Runnable() {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					alert.setTitle(getStringByParam("header"));
					alert.setMessage(messBeg);
					Drawable icon = null;
					CharSequence name = null;
					try {
						final PackageManager pm = instance.getPackageManager();
						final PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
						icon = pi.applicationInfo.loadIcon(pm);
						name = pi.applicationInfo.loadLabel(pm);

					} catch (Throwable t) {
						t.printStackTrace();
					}

					if (icon != null)
						alert.setIcon(icon);
					
					if (name != null)
						alert.setTitle(name);

					alert.setCancelable(false);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ActivityCompat.requestPermissions(instance, manifestPermissions, 99);
						}
					});
					alert.show();
				}
			});
		}
	});
	t.start();
}

}
