/*
 * Shows the news article held in User.currentArticle: its title, text and date, plus a picture
 * when the "file" field is non-empty. The picture is loaded by Picasso from Api.domainForms
 * followed by that file path. hideArticle clears the shared selection before closing, so the
 * article is not shown again until another one is selected.
 */
package app.prisarix.crelcom;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import com.squareup.picasso.Picasso;

import org.json.JSONException;

public class ArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment state is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_article);

        // A missing key throws JSONException and stops filling the fields that follow. Views
        // already filled keep their text.
        try {
            if (User.currentArticle != null) {
                TextView title = findViewById(R.id.title);
                title.setText(User.currentArticle.getString("name"));

                TextView description = findViewById(R.id.description);
                description.setText(User.currentArticle.getString("text"));

                TextView date = findViewById(R.id.date);
                date.setText(User.currentArticle.getString("date"));

                if (!User.currentArticle.getString("file").equals("")) {
                    ImageView image=findViewById(R.id.image);

                    // The image view is made visible only after a load has been started for a
                    // non-empty path.
                    Picasso.get().load(Api.domainForms + User.currentArticle.getString("file")).into(image);
                    image.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Base.menuInit(this, "news");
    }

    public void hideArticle(View view) {
        User.currentArticleId=0;
        User.currentArticle=null;
        Base.hideActivity(this);
    }
}
