/*
 * Intro slider. onCreate finds the slider and asks the server for user/start. When the reply holds
 * data.start, a SliderAdapter pairs the five bundled images with those texts, and both the
 * hideStart preference and App.hideStart become true. closeStart opens MainActivity.
 */
package app.prisarix.crelcom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.utils.Api;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    SliderView sliderView;
    /**
     * Order matters: the image at index i is shown with text entry i, and this array's length
     * fixes the number of slides.
     */
    int[] images = { R.drawable.s1,
            R.drawable.s2,
            R.drawable.s3,
            R.drawable.s4,
            R.drawable.s5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_start);
        sliderView = findViewById(R.id.image_slider);

        startTexts();
    }


    public void closeStart(View ignoredView) {
        Intent intent = new Intent( StartActivity.this, MainActivity.class);
        System.out.println("MainActivityStart");
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    private void startTexts(){
        Api api = new Api(new AsyncResponse() {
            @Override
            public void jsonResponse(JSONObject data) {
                try {
                    // If data or start is missing, the slider gets no adapter and hideStart is not
                    // set.
                    if(data.has("data")) {
                        JSONObject datas = data.getJSONObject("data");
                        if (datas.has("start")) {
                            JSONArray startItems = datas.getJSONArray("start");
                            sliderView = findViewById(R.id.image_slider);
                            SliderAdapter adapter = new SliderAdapter(images, startItems);
                            sliderView.setSliderAdapter(adapter);
                            sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
                            sliderView.setSliderTransformAnimation(SliderAnimations.DEPTHTRANSFORMATION);

                            // Set only after a usable reply. Writing it needs
                            // MainActivity.myPreferences to have been assigned already.
                            MainActivity.myPreferences.edit().putBoolean("hideStart", true).apply();
                            App.hideStart = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void stringResponse(String response) { }
        });
        api.execute("user/start");
    }


    /**
     * Static adapter holding the image ids and the server texts it was given.
     */
    private static class SliderAdapter extends SliderViewAdapter<SliderAdapter.Holder> {
        int[] images;
        JSONArray text;
        public SliderAdapter(int[] images, JSONArray text) { this.images = images; this.text = text; }
        @Override
        public Holder onCreateViewHolder(ViewGroup parent) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_slider_item, parent, false);
            return new Holder(inflate);
        }
        @Override
        public void onBindViewHolder(final SliderAdapter.Holder viewHolder, final int position) {
            // The slide count comes from images, so the text array needs at least as many entries.
            // With 3 texts, slides 4 and 5 set their image first and then throw JSONException on
            // text.get, which is caught, so they show no new text.
            viewHolder.imageView.setImageResource(images[position]);
            try {
                JSONObject data = (JSONObject) text.get(position);
                // title and description must be JSON strings; any other type fails the
                // CharSequence cast with a ClassCastException, which this catch does not handle.
                viewHolder.title.setText((CharSequence) data.get("title"));
                viewHolder.description.setText((CharSequence) data.get("description"));
                System.out.println(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getCount() {
            return images.length;
        }
        /**
         * Looks up the image and two text views once per inflated item so binding only sets their
         * content.
         */
        static class Holder extends SliderViewAdapter.ViewHolder {
            TextView title;
            TextView description;
            ImageView imageView;

            public Holder(View itemView) {
                super(itemView);
                System.out.println(itemView.getTag());
                imageView = itemView.findViewById(R.id.image_view);
                title = itemView.findViewById(R.id.slider_item_title);
                description = itemView.findViewById(R.id.slider_item_description);
            }
        }
    }
}
