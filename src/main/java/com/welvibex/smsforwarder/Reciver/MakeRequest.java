/*
 * Builds a Gmail API client from the given account credential in the constructor. On the
 * AsyncTask's background thread it then assembles a plain-text message and sends it as the
 * authenticated user. The result is the sent message's id, or null when any step throws, and
 * onPostExecute only logs it.
 */
package com.welvibex.smsforwarder.Reciver;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.L;

import java.nio.charset.StandardCharsets;

/**
 * Sends one forwarded SMS as a mail through the Gmail API, from the signed-in account. The system
 * property "smsforwarder.gmail.rootUrl", when set, replaces the API's root URL.
 */
public class MakeRequest extends AsyncTask<Void, Void, String> {

    public static final String ROOT_URL_SETTING = "smsforwarder.gmail.rootUrl";

    private final Gmail service;
    private final String from, to, subject, body;

    public MakeRequest(Context context, GoogleAccountCredential credential, String from, String to, String subject, String body) {
        Gmail.Builder builder = new Gmail.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(context.getString(R.string.app_name));
        // Read once per request; when unset, the builder keeps its default root URL.
        String rootUrl = System.getProperty(ROOT_URL_SETTING);
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        this.service = builder.build();
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Each header ends with CRLF and a blank line separates the headers from the body, as
            // an RFC 822 message requires; the charset header matches the UTF-8 bytes encoded
            // below.
            String mail = "From: " + from + "\r\n"
                    + "To: " + to + "\r\n"
                    + "Subject: " + subject + "\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n"
                    + "\r\n"
                    + body;
            // The raw field takes the whole message in URL-safe Base64.
            Message message = new Message().setRaw(Base64.encodeBase64URLSafeString(mail.getBytes(StandardCharsets.UTF_8)));
            // "me" addresses the user the credential authenticates.
            return service.users().messages().send("me", message).execute().getId();
        } catch (Exception e) {
            L.e("MakeRequest : " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String id) {
        L.e("MakeRequest : sent " + id);
    }
}
