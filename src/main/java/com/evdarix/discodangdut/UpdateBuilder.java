/*
 * Checks a remote switch that asks users to install a newer app package. The constructor reads the
 * saved showUpdate flag from the SettingGame preferences. If it is false, the constructor fetches
 * JSON shaped as isUpdateGame with showUpdate and com_Update and saves both values, which take
 * effect on a later construction. If it is true and the saved package id is longer than five
 * characters, the update dialog appears 1.5 s later. Once true is saved no further request is
 * made, so the dialog returns every time the class is built.
 */
package com.evdarix.discodangdut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateBuilder {
    private String url = "https://updates.example/AntiLemes/next.php?id=41";
    private String serverUrl = "https://updates.example/";
    private String dataJson = null;
    private boolean isUpdate = false;
    private Context context;
    /**
     * Package id for the store link; null until it is loaded from preferences or the response.
     */
    private String comAppUpdate = null;

    public UpdateBuilder(Context context) {
        this.context = context;

        isUpdate = getisUpdate();
        if(isUpdate == false) {
            requestDataJson();

        } else {
            comAppUpdate = getComApkUpdate();
            if(comAppUpdate != null && comAppUpdate.length() > 5) {
                Handler handlerTimer = new Handler();
                handlerTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() { showMessageUpdate(); }}, 1500);
            }
        }
    }

    /**
     * Returns null when nothing has been saved.
     */
    private String getComApkUpdate() {
        String data = null;
        SharedPreferences settings = context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        data = settings.getString("getComApkUpdate", null);
        return data;
    }

    /**
     * Returns isUpdateGame.com_Update, or null for null input, invalid JSON or a missing key.
     */
    private static  String getDataComUpdateJson(String data) {
        String result = null;
        JSONObject jsonObject = null;
        if(data != null) {
            try {
                jsonObject = new JSONObject(data).getJSONObject("isUpdateGame");
                if(jsonObject != null) result = jsonObject.getString("com_Update");

            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Follows the same path for the showUpdate boolean, giving false on any of those failures.
     */
    private static  boolean getDataJsonisUpdate(String data) {
        boolean result = false;
        JSONObject jsonObject = null;

        if(data != null) {
            try {
                jsonObject = new JSONObject(data).getJSONObject("isUpdateGame");
                if(jsonObject != null) result = jsonObject.getBoolean("showUpdate");

            } catch (JSONException e) { e.printStackTrace(); }
        }
        return result;
    }

    private boolean getisUpdate() {
        SharedPreferences settings = context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        return settings.getBoolean("saveisUpdate", false);
    }

    /**
     * Runs asynchronously: the constructor returns before any result, and the saved values are
     * acted on only by a later construction.
     */
    private void requestDataJson() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .build();
        RequestInteface requestInteface = retrofit.create(RequestInteface.class);
        Call<ResponseBody> responseBodyCall = requestInteface.getResultAppDataAsJSON(url);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-success response has no body, so this throws and is caught below, and
                    // nothing is saved.
                    String data = response.body().string();
                    // Bodies of five characters or fewer are ignored. Otherwise both values are
                    // saved even if parsing failed, as null and false.
                    if(data != null && data.length() > 5) {
                        comAppUpdate = getDataComUpdateJson(data);
                        isUpdate = getDataJsonisUpdate(data);

                        saveComApkUpdate();
                        saveisUpdate();
                    }

                } catch (Exception e) { e.printStackTrace();}
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { t.printStackTrace(); }
        });
    }

    private void saveComApkUpdate() {
        SharedPreferences settings = context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("getComApkUpdate", comAppUpdate);
        // commit writes synchronously before returning.
        editor.commit();
    }
    private void saveisUpdate() {
        SharedPreferences settings = context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("saveisUpdate", isUpdate);
        editor.commit();
    }

    /**
     * The dialog is non-cancelable and has one button, which opens the store page for comAppUpdate
     * and then ends the process with System.exit(0).
     */
    private void showMessageUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("PERHATIAN!!!");
        builder.setMessage("Aplikasi Ini sudah Di Update.\r\nSilahkan Install Versi Terbaru");
        builder.setIcon(R.drawable.ic_logo);
        builder.setCancelable(false);
        builder.setNeutralButton("Install Versi Baru", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // comAppUpdate is non-null here because the constructor shows this dialog only
                // after its length check.
                Log.d("ttt", comAppUpdate);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + comAppUpdate)));
                System.exit(0);
            }
        }); 
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
