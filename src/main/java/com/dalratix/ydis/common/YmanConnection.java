/*
 * Sends XML records to a remote HTTPS service in two steps: a certification request returns an
 * access key, and that key is put into a follow-up registration or data-save request. Each request
 * runs in YmanTask, an AsyncTask that POSTs the XML body and yields the response text, or an empty
 * string when the exchange fails. setupInstallKey and uploadRetry block on each task through get()
 * bounded by threadTimeout, while upload chains its steps inside onPostExecute callbacks and does
 * not wait. Every response is judged by checkStatus. Failed or offline uploads are written to disk
 * by saveXml and queued through YmanRetransfer for a later uploadRetry. The static accessKey is
 * shared across these flows and cleared by resetParams at the start of each one.
 */
package com.dalratix.ydis.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dalratix.ydis.Global;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public final class YmanConnection {

	/**
	 * Base address; each request URL is this string with an operation name appended, so it must
	 * end with the separator.
	 */
	public static String api_url = "https://service.example/yman/services/Restfull/";
    private static final String REGISTRATION = "UserRegistration";
    private static final String CERTIFICATION = "CertificationForSmart";
    private static final String DATASAVE = "YDISDataSave";
	private static final String FILENAMEKEY = "filename";
	private static final String ACCESSKEY = "AccessKey";

    public static String statusCode;
    /**
     * Holds the key from the most recent successful certification response; the data-save and
     * registration requests of the same flow read it from here.
     */
    public static String accessKey;

    /**
     * Read and connect timeouts, in milliseconds, are applied to each HttpsURLConnection;
     * threadTimeout bounds how long a blocking caller waits in get(), and the task keeps running
     * after that wait gives up.
     */
    public static int readTimeout = 10000;
    public static int connectTimeout = 10000;
    public static int threadTimeout = 12000;

    public static Context targetContext;
    public static Activity targetActivity;
    public static ProgressDialog _progressDialog = null;

    /**
     * Returns false whenever Global.MainMenuContext is null, so without that context upload always
     * takes the offline path and only saves the file.
     */
    private static boolean isInternetConnected() {
        boolean ret = false;

        if (Global.MainMenuContext != null) {
            ConnectivityManager cm =
                    (ConnectivityManager)Global.MainMenuContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                //ネットワーク接続あり
                ret = true;
            }
        }

        return ret;
    }

	/**
	 * ダミーデータをXMLとして整形して保存し、再送信リストに登録する
	 * @param datas
	 */
	static void saveXml(Map<String,String> datas) {
		// The map must carry the file name under FILENAMEKEY; the request XML is built with the
		// fixed key literal below rather than accessKey.
		String filename = datas.get(FILENAMEKEY);
		YDISDataSave source = SaveDataPicker.makeSaveData(filename);
		String InstallKey = "123456789012345678901234567890123456";
		String dataSaveRequestXml = XmlFactory.makeYDISDataSave(source, InstallKey);
		//保存処理
		if (XmlFactory.saveXMLFile(dataSaveRequestXml, filename)) {
			YmanRetransfer.write(filename);
		}
	}
	
	public static void resetParams(){
		statusCode = null;
		accessKey = null;
	}
	
	/**
	 * Keeps the activity and its application context; a null activity throws here.
	 */
	public static void setActivity(Activity t_activity){
		targetActivity = t_activity;
		targetContext = t_activity.getApplicationContext();
	}

	/**
	 * Blocks the calling thread for up to threadTimeout per request, with two requests in
	 * sequence; returns true only when certification and registration both pass checkStatus and
	 * VerCheckResult is non-empty.
	 */
	public static boolean setupInstallKey() {
        boolean result = false;

        resetParams();

	    System.out.println("Start setupInstallKey");

        String requestXml = XmlFactory.makeCertificationForSmart("");
        String urlString = api_url + CERTIFICATION;

        // タイムアウトの処理
        String CstResultXml = "";

        YmanTask YmanCst = new YmanTask(urlString, requestXml, null) {
        };

        YmanCst.execute();

        // If get() throws, CstResultXml stays empty and the method falls through to return false;
        // a timeout does not cancel the running task.
        try {
            CstResultXml = YmanCst.get(threadTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException  e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        } catch (TimeoutException e1) {
            e1.printStackTrace();
        }

        // An empty string is what YmanTask returns when the request failed, so it is treated as no
        // answer.
        if(!CstResultXml.isEmpty()){
            // 送信結果の XML を処理する

            Document CstParseXml = XmlFactory.parseXMLDocument(CstResultXml);

            boolean checkStatus = checkStatus(CstParseXml);

            if (checkStatus) {
                accessKey = XmlFactory.getTagValue(CstParseXml, ACCESSKEY);
                if (accessKey != null && !accessKey.isEmpty()){

                    String UrstUrlString = api_url + REGISTRATION;
                    String UrstRequextXml = XmlFactory.makeUserRegistration(accessKey);

                    YmanTask YmanUrst = new YmanTask(UrstUrlString, UrstRequextXml, null);

                    try {
                        // Unlike the first call, there is no empty check before parsing;
                        // checkStatus returns false if the parse yields null.
                        String UrstResultXml = YmanUrst.execute().get(threadTimeout, TimeUnit.MILLISECONDS);
                        Document UrstParseXml = XmlFactory.parseXMLDocument(UrstResultXml);
                        if(checkStatus(UrstParseXml)){
                            //VerCheckResultをチェックする
                            String version = XmlFactory.getTagValue(UrstParseXml, "VerCheckResult");
                            if (!version.isEmpty()){
                                System.out.println("Version:" + version);
                                // Maps the reported version to Global.InstallKeyLevel: "2.2" gives
                                // 0 and "2.3" gives 1; any other non-empty value leaves the level
                                // unchanged but still counts as success.
                                if(version.equals("2.2")){
                                    Global.InstallKeyLevel = 0;
                                }else if(version.equals("2.3")){
                                    Global.InstallKeyLevel = 1;
                                }

                                // The progress dialog is dismissed only on this success path; on
                                // failure it is left as it is.
                                if(_progressDialog != null && _progressDialog.isShowing()){
                                    _progressDialog.dismiss();
                                }
                                result = true;
                            }
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    } catch (TimeoutException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }

        System.out.println("End setupInstallKey");

        return result;
	}

    /**
     * Does not wait for the network: the requests run asynchronously, result is never changed, and
     * the caller gets false whatever happens, so the outcome shows only in whether the data was
     * saved for retry.
     */
    public static boolean upload(String filename) {
        resetParams();
        boolean result = false;

        // An empty name does nothing; a null name throws here.
        if (filename.length() < 1) {
            System.out.println("file not exsists");
        } else {
            // ダミーデータを作る際に必要なので保持する
            final Map<String,String> datas = new HashMap<String,String>();
            // The map travels into each task so the callbacks can reach the file name after this
            // method has returned.
            datas.put(FILENAMEKEY, filename);
            // ネットワークが接続していない場合の処理
            if (!isInternetConnected()) {
                // ネットワークが接続していないのでファイルを保存して処理を終了する
                saveXml(datas);
            } else {
                String requestXml = XmlFactory.makeCertificationForSmart("");
                String urlString = api_url + CERTIFICATION;

                // onPostExecute runs on the UI thread after doInBackground; resultXml is empty if
                // the request failed, and checkStatus then reports failure once the parse yields
                // null.
                final YmanTask YmanCst = new YmanTask(urlString, requestXml, datas) {
                    @Override
                    protected void onPostExecute(String resultXml) {
                        super.onPostExecute(resultXml);
                        // 送信結果の XML を処理する
                        Document parseXml = XmlFactory.parseXMLDocument(resultXml);
                        // ステータスチェックを実施する
                        boolean checkStatus = checkStatus(parseXml);
                        // 正常に終了した場合
                        if (checkStatus) {
                            // 次の通信の準備を行う
                            accessKey = XmlFactory.getTagValue(parseXml, ACCESSKEY);
                            // Without a key the data-save request cannot be built, so the record
                            // is saved for a later retry instead.
                            if (accessKey == null || accessKey.isEmpty()) {
                                // アクセスキーが取得できず、後続の通信が行えないのでファイル保存を行う
                                saveXml(datas);
                            } else {
                                String filename = datas.get(FILENAMEKEY);
                                // バリューオブジェクトにデータを編集する
                                YDISDataSave source = SaveDataPicker.makeSaveData(filename);
                                // XMLを生成する
                                String dataSaveRequestXml = XmlFactory.makeYDISDataSave(source, accessKey);
                                System.out.println("0301: datasaverequestxml" + dataSaveRequestXml);
                                // 送信先URL
                                String dataSaveUrl = api_url + DATASAVE;

                                // Started only from the certification callback, so the data-save
                                // request always follows a certification that passed checkStatus.
                                YmanTask ydisDataSaveTask = new YmanTask(dataSaveUrl, dataSaveRequestXml, datas) {
                                    // レスポンス値の受け取り
                                    @Override
                                    protected void onPostExecute(String resultXml) {
                                        // 送信結果を処理する
                                        Document parseXml = XmlFactory.parseXMLDocument(resultXml);
                                        // ステータスをチェックする
                                        boolean checkStatus = checkStatus(parseXml);
                                        // 正常に終了した場合は、コンソールにXMLを出す
                                        if (checkStatus) {
                                            System.out.println("0303" + resultXml);
                                        } else {
                                            // 異常終了した場合は、ファイルを保存してリトライに備える
                                            saveXml(datas);
                                        }
                                    }
                                };

                                ydisDataSaveTask.execute();
                            }
                        } else {
                            // 異常終了した場合は、ファイルを保存してリトライに備える
                            saveXml(datas);
                        }
                    }
                };
                // リクエストを送信する
                YmanCst.execute();
            }
        }
        return result;
    }

    /**
     * Succeeds only for StatusCode 0 or 1; for example 1 returns true, while 5 or -2 returns
     * false. Global.YmanStatus records the code before the check, so it holds the last code even
     * on failure.
     */
    static boolean checkStatus(Document parseXml) {
        boolean result = false;
        // No answer (server unreachable, HTTP error, empty or malformed body) is a failure too.
        if (parseXml == null) {
            return result;
        }

        // A missing or non-numeric StatusCode makes parseInt throw NumberFormatException to the
        // caller; this local variable shadows the static statusCode, which is not updated here.
        Integer statusCode = Integer.parseInt(XmlFactory.getTagValue(parseXml, "StatusCode"));
        Global.YmanStatus = statusCode;

        System.out.println("checkStatus:" + statusCode);

        if (-1 < statusCode) {
        	switch (statusCode) {
	            case 0:
            	    result = true;;
            	    break;
	            case 1:
            	    result = true;;
            	    break;
        	}
        } else {
        	switch (statusCode) {
        	}
        }
        return result;
	}

    /**
     * Takes the full path of a saved XML file, obtains a fresh access key, writes it into the
     * saved document and sends it, blocking up to threadTimeout per request; returns true only
     * when the data-save response passes checkStatus, and never saves or deletes anything itself.
     */
    public static boolean uploadRetry(String filename) {
        boolean result = false;

        File f = new File(filename);
        // A missing file returns false before any network check.
        if (!f.exists()) {
            return result;
        }

        resetParams();

        // ネットワークが接続していない場合の処理
        if (!isInternetConnected()) {
            // ネットワークが接続していないので処理を終了する
            return result;
        }

        String requestXml = XmlFactory.makeCertificationForSmart("");
        String urlString = api_url + CERTIFICATION;

        YmanTask YmanCst = new YmanTask(urlString, requestXml, null);

        // リクエストを送信する
        YmanCst.execute();

        String CstResultXml = "";

        try {
            CstResultXml = YmanCst.get(threadTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException  e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        } catch (TimeoutException e1) {
            e1.printStackTrace();
        }

        if(!CstResultXml.isEmpty()){
            // 送信結果の XML を処理する
            Document parseXml = XmlFactory.parseXMLDocument(CstResultXml);
            // ステータスチェックを実施する
            boolean checkStatus = checkStatus(parseXml);
            // 正常に終了した場合
            if (checkStatus) {
                // 次の通信の準備を行う
                accessKey = XmlFactory.getTagValue(parseXml, ACCESSKEY);
                if (accessKey == null || accessKey.isEmpty()) {
                    // アクセスキーが取得できず、後続の通信が行えないのでファイル保存せず処理を終了する
                    return result;
                }
            } else {
                return result;
            }
        } else {
            return result;
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new FileReader(f));
            while ((line = br.readLine()) != null){
                // Lines are rejoined with the platform separator, since readLine strips the
                // original terminators.
                builder.append(line + System.getProperty("line.separator"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // XMLを解析する
        Document doc = XmlFactory.parseXMLDocument(builder.toString());
        if (doc == null) {
            return result;
        }

        // Replaces the key stored in the saved file with the one just obtained, because the saved
        // file holds the key it was built with.
        XmlFactory.setTagValue(doc, ACCESSKEY, accessKey);

        // ドキュメントを文字列にする。
        String dataSaveRequestXml;
        try {
            dataSaveRequestXml = XmlFactory.createXMLString(doc);
        } catch (TransformerException e1) {
            e1.printStackTrace();
            return result;
        }

        // 送信先URL
        String dataSaveUrl = api_url + DATASAVE;

        YmanTask ydisDataSaveTask = new YmanTask(dataSaveUrl, dataSaveRequestXml, null);

        // リクエストを送信する
        try {
            // A timeout, interruption or execution failure leaves result false.
            String UrstResultXml = ydisDataSaveTask.execute().get(threadTimeout, TimeUnit.MILLISECONDS);
            // 送信結果を処理する
            Document parseXml = XmlFactory.parseXMLDocument(UrstResultXml);
            // ステータスをチェックする
            if (checkStatus(parseXml)) {
                result = true;
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        } catch (TimeoutException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * doInBackground ignores its varargs; the URL and body come from the constructor, and datas is
     * only carried for subclasses that override onPostExecute.
     */
    static class YmanTask extends AsyncTask<String, String, String>{
        public Map<String,String> datas = new HashMap<String,String>();
        private String urlString = "";
        public String requestXml = "";

        /**
         * コンストラクタ
         * @param url
         * @param xml
         * @param params
         */
        public YmanTask(String url, String xml, Map<String,String> params){
            // params may be null, as in setupInstallKey and uploadRetry, which read no callback
            // data.
            this.requestXml = xml;
            this.urlString = url;
            this.datas = params;
        }

        @Override
        protected String doInBackground(String... params){
            HttpsURLConnection con = null;
            String resultXml = "";

            try{
                URL url = new URL(urlString);
                // urlString must use https, because the returned connection is cast to
                // HttpsURLConnection.
                con = (HttpsURLConnection)url.openConnection();
                con.setReadTimeout(readTimeout);
                con.setConnectTimeout(connectTimeout);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                String body = requestXml;

                OutputStream out = new BufferedOutputStream(con.getOutputStream());
                // getBytes uses the platform default charset for the body.
                out.write(body.getBytes());
                out.flush();
                out.close();

                // For HTTP error statuses getInputStream throws IOException, which is caught
                // below, so the task yields an empty string.
                InputStream xmlResult = con.getInputStream();

                InputStreamReader in = new InputStreamReader(xmlResult);
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[512];
                int len;
                // read returns -1 at end of stream, ending the loop; the 512-char buffer only sets
                // the chunk size.
                while((len = in.read(buffer)) >= 0){
                    builder.append(buffer, 0, len);
                }
                in.close();
                resultXml = builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
                // Printed for every IOException, not only timeouts.
                System.out.println("timeout");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // Empty on any caught failure, which callers read as "no answer".
            return resultXml;
        }

        @Override
        protected void onPostExecute(String resultXml){
            super.onPostExecute(resultXml);
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }
    }
}
