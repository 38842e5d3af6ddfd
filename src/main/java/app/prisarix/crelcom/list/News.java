/*
 * Shows a JSONArray of articles as RecyclerView rows, each with its name, an optional teaser and
 * its date. onCreateViewHolder inflates a row and onBindViewHolder fills it from the object at
 * that position. The holder's click listener on the row's block stores the tapped object in the
 * shared User.currentArticle and starts ArticleActivity. The adapter keeps the array it was given
 * and reads it again on every bind, count and click.
 */
package app.prisarix.crelcom.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.ArticleActivity;
import app.prisarix.crelcom.R;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends RecyclerView.Adapter<News.ViewHolder> {

    private JSONArray mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Last tapped article, written by the holder's click handler just before it is copied to
     * User.currentArticle.
     */
    private JSONObject article;

    public News(Context context, JSONArray data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = mInflater.inflate(R.layout.fragment_article_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            JSONObject json;
            json = this.mData.getJSONObject(position);

            holder.title.setText(json.getString("name"));

            // The else branch must set GONE again because holders are recycled, and a holder that
            // showed a teaser earlier would otherwise keep it visible.
            if (!json.getString("teaser_app").equals("")){
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(json.getString("teaser_app"));
            } else {
                holder.description.setVisibility(View.GONE);
            }
            holder.date.setText(json.getString("date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.length();
    }

    // разметка и события по элементам
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, description, date;
        LinearLayout block;

        ViewHolder(View view) {
            super(view);

            block = view.findViewById(R.id.block);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            date = view.findViewById(R.id.date);
            block.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition gives the item now at this holder; during layout changes it
                // can be NO_POSITION (-1), which getJSONObject rejects with a JSONException caught
                // below.
                article = mData.getJSONObject(getAdapterPosition());

                // The article goes through the shared static rather than as an intent extra; only
                // the caller's class name travels in the intent.
                User.currentArticle = article;

                Intent intent = new Intent(mContext, ArticleActivity.class);
                // Only the simple class name is passed, so Base.hideActivity can rebuild
                // app.prisarix.crelcom.<name> to return here.
                intent.putExtra("activity", mContext.getClass().getSimpleName());
                mContext.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
