/*
 * Fragment that draws one bottom-menu entry from a JSON object, choosing the active or the normal
 * layout by comparing the entry's tag with the given active tag. The icon is the drawable named
 * menu_ plus the tag, and the label is the name field. A click passes the view and the JSON object
 * to the supplied ViewResponseArgs; Base.menuInit supplies one that starts the matching activity.
 */
package app.prisarix.crelcom.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.ViewResponseArgs;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;

import org.json.JSONObject;

public class MenuItem extends Fragment {
    JSONObject item = null;
    String active = null;
    /**
     * Receives every click on this entry's view, together with the entry's JSON.
     */
    public ViewResponseArgs delegate;

    public MenuItem(JSONObject json, String activeTag, ViewResponseArgs listener) {
        item = json;
        delegate = listener;
        active = activeTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        String tag = Json.getString(item, "tag");

        // активный пункт меню получает отдельную разметку
        if (active.equals(tag)){
            view = inflater.inflate(R.layout.menu_item_active, container, false);
        } else {
            view = inflater.inflate(R.layout.menu_item, container, false);
        }

        if (item != null){
            view.setTag(tag);

            // getIdentifier returns 0 when no drawable has that name; a tag of news, for example,
            // looks up drawable menu_news.
            int id = Base.getImageId(view.getContext(),"menu_"+tag);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(id);

            ((TextView) view.findViewById(R.id.name)).setText(Json.getString(item,"name"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.callback(view, item);
                }
            });
        }

        return view;
    }
}
