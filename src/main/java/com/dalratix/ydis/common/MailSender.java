/*
 * Builds an ACTION_SEND_MULTIPLE intent with a subject, optional recipients and file attachments,
 * then starts an app to handle it. The shorter overload leaves the recipients for the user to fill
 * in.
 */
package com.dalratix.ydis.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * メール送信クラス
 *
 */
public class MailSender {

	public static void SendAppendedMail(Context context, String[] adress,
			String subject, List<File> file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		if (adress != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, adress);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (file != null) {
			Parcelable resource;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (int i = 0; i < file.size(); i++) {
				resource = Uri.fromFile(file.get(i));
				uris.add((Uri) resource);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		// The broad type lets any app that accepts multiple attachments of any application type be
		// offered the intent.
		intent.setType("application/*");
		context.startActivity(intent);
	}

	public static void SendAppendedMail(Context context, String subject,
			List<File> file) {
		SendAppendedMail(context, null, subject, file);
	}
}
