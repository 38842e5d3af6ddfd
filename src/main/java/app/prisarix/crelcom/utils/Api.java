/*
 * AsyncTask that sends a GET request to the app API and returns the body through AsyncResponse.
 * The constructor sets the shared apiUrl. doInBackground builds the URL with generateURL and calls
 * process up to five times until a body arrives, and onPostExecute reports the text and, if it
 * parses, the JSON. All instances share the static state: the current connection con, which
 * process disconnects before each request, and inProcessLoading, the start time in seconds of the
 * latest request, which is reset to 0 when a task finishes.
 */
package app.prisarix.crelcom.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import app.prisarix.crelcom.App;
import app.prisarix.crelcom.i.AsyncResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Api extends AsyncTask<String, Void, String> {

    // request types
    public static final int TYPE_API = 1;

    private AsyncResponse delegate;

    public static HttpURLConnection con;

    public static String domain = "https://portal.example";
    public static String domainForms = "https://forms.portal.example";

    /**
     * Set by every constructor call and read by generateURL, so an Api must be constructed before
     * generateURL is used.
     */
    public static String apiUrl;
    public static long inProcessLoading = 0;

    /**
     * Returns the field text URL-encoded as UTF-8; a b&c becomes a+b%26c. If encoding fails it
     * returns an empty string.
     */
    public static String encodeField(TextView field){
        String res = "";

        try {
                res = URLEncoder.encode(field.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    public Api(AsyncResponse response) {
        apiUrl = domain + "/api/app/";

        delegate = response;

    }

    public static URL generateURL(String segment) {
        long time = Base.time();

        String get = "";
        // The text after the first '?' equals the whole segment only when there is no '?' (indexOf
        // gives -1, so substring(0)); news gets ?t=..., while news?id=5 gets &t=....
        if (segment.substring(segment.indexOf('?') + 1).equals(segment)) {
            get += segment + "?t=" + time;
        } else {
            get += segment + "&t=" + time;
        }

        URL url = null;

        if(User.session != null) {
            get += "&session=" + User.session;
        }

        // записываем посетителя
        get += "&uid="+User.getString("title");
        get += "&token="+App.device_token;
        get += "&client=android";

        // A MalformedURLException here is only logged, and the method then returns null.
        Uri builtUri = Uri.parse(apiUrl + get).buildUpon().build();
        try {
            url = new URL(builtUri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Метод для возврата ответа из http
     *
     * @param url - url адрес
     * @throws IOException - исключение
     */
    public static String getResponseFromUrl(URL url) throws IOException {
        // open a connection on the URL
        con = (HttpURLConnection) url.openConnection();

        // время жизни соединения, в мс
        con.setConnectTimeout(5000);
        // Connecting and reading are each limited to 5 seconds; a timeout surfaces as
        // SocketTimeoutException in process.
        con.setReadTimeout(5000);

        try {
            //Now it's "open", we can get the input stream
            InputStream in = con.getInputStream();

            //Using the input stream, we'll need a Scanner
            Scanner scanner = new Scanner(in);
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            scanner.useDelimiter("\\A");

            //If there is something to read
            boolean hasInput = scanner.hasNext();
            if (hasInput) {
                //then return it
                return scanner.next();
            } else {
                //If nothing to read, return nothing
                return null;
            }
            // всегда отключаем соединение в конце
        } finally {
            // Runs on success and on error, so the static con is always disconnected and nulled
            // when this returns.
            if (con != null) {
                con.disconnect();
            }
            con = null;
        }
    }

    /**
     * Returns null on a timeout or any other IOException, including HTTP error statuses that make
     * getInputStream throw; doInBackground counts that as a failed attempt.
     */
    public static String process(URL url){

        if (con != null) {
            con.disconnect();
        }

        // Marks in seconds when this request started; onPostExecute resets it to 0.
        inProcessLoading = Base.time();

        String result = null;
        System.out.println("try request ");
        try {

            System.out.println(url != null ? url.getPath() : null);
            result = getResponseFromUrl(url);

        } catch (SocketTimeoutException e) {
            System.out.println("Time out");
        } catch (IOException e){
        }

        return result;
    }

    @Override
    protected String doInBackground(String... urlparams) {
        String result = null;

        // At most five attempts; each builds a fresh URL, so the t parameter can change between
        // tries. An empty body also counts as a failure, because getResponseFromUrl returns null
        // for it.
        int max = 5;
        for (int i = 0; i < max; i++){
            result = process(generateURL(urlparams[0]));
            if (result != null){
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // stringResponse always fires, with null after five failed attempts; jsonResponse fires
        // only for a body that parses as a JSON object.
        delegate.stringResponse(result);

        if (result != null){
            try {
                delegate.jsonResponse(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        inProcessLoading = 0;
    }

}
