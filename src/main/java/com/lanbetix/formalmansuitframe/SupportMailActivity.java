/*
 * Builds a support e-mail draft and hands it to a mail app. startWithMessage starts this activity
 * with an optional message extra. onCreate assembles the body from app and device details
 * (version, OS, VM, ABI, model, display size, locale and external storage state). It appends a
 * "msg" URI parameter and the message extra when present, opens a mail chooser and finishes, all
 * within onCreate.
 */
package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import java.util.Locale;

import unnamed.DisplayUtils;

public class SupportMailActivity extends Activity {

	/**
	 * The extra key here must match the one read back in onCreate, or the caller's message is
	 * silently dropped.
	 */
	public static void startWithMessage(Context context, String message){
		Intent next_intent = new Intent(context, SupportMailActivity.class);
		next_intent.putExtra("INTENT_EXTRA_SUPPORT_MAIL_MESSAGE", message);
		context.startActivity(next_intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String contents = "";
		// Only the opening notice and the closing request switch to Japanese when the default
		// language is "ja"; every field label stays in English.
		if(Locale.getDefault().getLanguage().equals("ja")) 
			contents += "------------------------------------------------------------\n"
					+ "この情報は削除しないで下さい。";
		else contents += "------------------------------------------------------------\n"
					+ "Please don't delete this information.";
		contents += "\n"
				+ "------------------------------------------------------------\n"
				+ "App : Background Eraser for Android\n";
		
		// Ver
		try {
			PackageInfo pi = getPackageManager().
					getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If the package lookup throws, the Ver line is left out entirely rather than written
			// empty.
			contents += "Ver : " + pi.versionName + " ( " + pi.versionCode + " )\n";
		} catch (Exception e) {}
		
		// OS
		contents += "OS : Android " + android.os.Build.VERSION.RELEASE + " ( "+android.os.Build.VERSION.SDK_INT+" )\n";
		
		// VM
		try {
			contents += "VM : " + System.getProperty("java.vm.version") + "\n"; 
		} catch (Exception e) {}

		// ABI, Model
		contents	+= "ABI : "		+ android.os.Build.CPU_ABI + ", "
						+ android.os.Build.CPU_ABI2 + "\n"
				+ "Model : " + android.os.Build.MANUFACTURER 
						+ ", " + android.os.Build.MODEL + "\n";
		
		// Display, Language
		Point display = DisplayUtils.getDisplaySize(this);
		contents	+= "Display : " + display.x + " x " + display.y + "\n"
					+ "Language : " + Locale.getDefault() + "\n";
				
		// ExternalStorage
		contents	+= "ExternalStorageState : " + Environment.getExternalStorageState() + "\n"
					+ "ExternalStorageEmulated : " + Environment.isExternalStorageEmulated() + "\n";
		
		// Activity URI msg
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a VIEW intent whose URI carries a msg query parameter adds a section, for
			// example a link ending in ?msg=crash; other actions or a missing parameter add
			// nothing.
			if(Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					 String message = uri.getQueryParameter("msg");
					 if (message != null) contents += "------------------------------------------------------------\n"
					 									+ message + "\n";
				}
			}
		} catch (Exception e) {}
		
		// message
		try {
			// getExtras can return null when the activity is started without extras; the exception
			// that follows is swallowed, so the section is simply skipped.
			Bundle extras = getIntent().getExtras();
			String message = extras.getString("INTENT_EXTRA_SUPPORT_MAIL_MESSAGE");
			if (message != null) contents += "------------------------------------------------------------\n"
							+ message + "\n";
		} catch (Exception e) {}
		
		contents += "------------------------------------------------------------\n";
		if(Locale.getDefault().getLanguage().equals("ja")) 
			contents += "問題について、詳しく教えて頂けますでしょうか？アプリ改善の参考にさせて頂きます。宜しくお願い致します。";
		else contents += "Could you please inform us about the problem ?"
				+ " We would like to keep improving this app.";
		contents += "\n"
				+ "------------------------------------------------------------\n"
				+ "\n";
		
		// send mail
		Intent intent = new Intent();
		// ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle mailto links.
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:support_android@support.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Background Eraser for Android");
		intent.putExtra(Intent.EXTRA_TEXT, contents);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.report_a_problem_ask)));
		
		// Finishing right after launching the chooser keeps this blank activity from staying on
		// the back stack.
		finish();
	}
}
