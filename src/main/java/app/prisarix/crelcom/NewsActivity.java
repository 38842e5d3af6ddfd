/*
 * Shows the news list. It first draws the cached User.listNews, then fetches "user/news" and draws
 * the result if it differs from what is already shown. The fetched list is only displayed and is
 * not written back to User.
 */
package app.prisarix.crelcom;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.list.News;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    /**
     * The last array drawn; showNews compares against it to skip rebuilding an identical list.
     */
    JSONArray listNewsActive = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(null);
        setContentView(R.layout.activity_news);

        showNews(User.listNews);
        loadNews();

        Base.menuInit(this,"news");
    }

    public void loadNews() {
        new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject output) {
                // The reply is not passed to User.update; its "data.news" array is used directly.
                JSONObject data = Json.getObject(output,"data");
                showNews(Json.getArray(data,"news"));
            }
            @Override
            public void stringResponse(String output) {}
        }).execute("user/news");
    }

    @Override
    public void onBackPressed() {
        Base.exit(this);
    }

    void showNews(JSONArray news) {
        if(!Json.hasArraysChanges(news, listNewsActive)) return;
        listNewsActive = news;

        RecyclerView block = findViewById(R.id.listNewsBlock2);
        // A null or empty list returns without changes, so any earlier adapter and its items stay
        // visible.
        if(news != null && news.length() > 0) {
            block.setLayoutManager(new LinearLayoutManager(this));
            block.setAdapter(new News(NewsActivity.this,news));
        }
    }
}
