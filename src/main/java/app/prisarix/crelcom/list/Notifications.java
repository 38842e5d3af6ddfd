/*
 * Shows a JSONArray of notifications as RecyclerView rows with message, date and an icon for read
 * state, and keeps the description view hidden. A tap stores the object in
 * User.currentNotification and then branches. An entry with articleId sets User.currentArticleId,
 * clears the notification state and reopens MainActivity, finishing the caller. Any other entry
 * opens NotificationActivity with the caller's simple class name as the activity extra, then
 * finishes the caller. Because the click path casts it, the Context must be an Activity.
 */
package app.prisarix.crelcom.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prisarix.crelcom.MainActivity;
import app.prisarix.crelcom.NotificationActivity;
import app.prisarix.crelcom.R;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.User;

import com.google.android.flexbox.FlexboxLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends RecyclerView.Adapter<Notifications.ViewHolder> {

    private JSONArray mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Last tapped notification, written in onClick and then published to User.currentNotification.
     */
    private JSONObject notification;

    public Notifications(Context context, JSONArray data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_notification_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            JSONObject json;
            json = this.mData.getJSONObject(position);

            holder.title.setText(json.getString("message"));
            // Notification rows have no teaser, so the description is hidden on every bind,
            // including recycled holders.
            holder.description.setVisibility(View.GONE);

            holder.date.setText(json.getString("date"));

            // Unread items get the blue icon, read items the layout's one, also in a recycled holder.
            if (!json.getBoolean("isRead")){
                try {
                    // The blue icon is found by reflection on R.drawable by field name; if that
                    // lookup fails the exception is swallowed and the holder keeps whatever image
                    // it had.
                    holder.image.setImageResource(R.drawable.class.getField("c_notification_blue_on").getInt(null));
                } catch(Exception ignored) {}
            } else {
                holder.image.setImageResource(R.drawable.c_notification);
            }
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
        FlexboxLayout block;
        ImageView image;

        ViewHolder(View view) {
            super(view);

            block = view.findViewById(R.id.block);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            date = view.findViewById(R.id.date);
            image = view.findViewById(R.id.image);
            block.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Reads the item currently bound to this holder, not the one it was created for.
                notification = mData.getJSONObject(getAdapterPosition());
                User.currentNotification = notification;

                if (User.currentNotification.has("articleId")){
                    try {
                        // articleId may arrive as a number or a string, so it is read as an
                        // Object, turned into text and parsed; both 42 and "42" give 42.
                        User.currentArticleId = Integer.parseInt(String.valueOf(User.currentNotification.get("articleId")));
                        // The notification is cleared and its id reset to -1, so only the article
                        // id is left set when MainActivity opens.
                        User.currentNotification = null;
                        User.currentNotificationId = -1;

                        // isExit true makes showActivity finish this activity, and the return
                        // skips the finish call after the branch so it does not run twice.
                        Base.showActivity(mContext, MainActivity.class, false, true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The activity extra holds the caller's simple class name, the form
                    // Base.hideActivity turns back into a class.
                    Intent intent = new Intent(mContext, NotificationActivity.class);
                    intent.putExtra("activity", mContext.getClass().getSimpleName());
                    mContext.startActivity(intent);
                }

                ((Activity) mContext).finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
