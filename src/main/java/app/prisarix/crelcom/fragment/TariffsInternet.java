/*
 * Lists the user's internet tariffs, one TariffChange row fragment each, in the frameInternetList
 * container. The list is rebuilt only when Json.hasArraysChanges reports that User.internetTariffs
 * differs from the last drawn array. Tapping a row opens a confirmation dialog. Confirming sends
 * user/setTariff with the tariff's global, id and oldId through Api, and a response accepted by
 * User.update redraws from the refreshed list. listInternetActive records what is on screen and is
 * reset before each request. A null or empty list hides the container.
 */
package app.prisarix.crelcom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.AsyncResponse;
import app.prisarix.crelcom.i.ViewResponseArgs;
import app.prisarix.crelcom.utils.Api;
import app.prisarix.crelcom.utils.Base;
import app.prisarix.crelcom.utils.Json;
import app.prisarix.crelcom.utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffsInternet extends Fragment {

    /**
     * Root of the current page, set in onCreateView; buildFragments looks up its container here,
     * so it must run after inflation.
     */
    View view;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.page_tariffs_internet, container, false);

        listInternetActive = null; // a new view has no rows yet
        showInternet(User.internetTariffs);

        return view;
    }

    /**
     * The array last passed to buildFragments; null when nothing has been drawn for the current
     * view.
     */
    JSONArray listInternetActive = null;

    void showInternet(JSONArray internetTariffs) {
        // Skips the rebuild when the new array matches what is already on screen.
        if (Json.hasArraysChanges(internetTariffs, listInternetActive)) {
            listInternetActive = internetTariffs;
            buildFragments(listInternetActive, R.id.frameInternetList, "internet");
        }
    }


    void buildFragments(JSONArray array, int resId, String global) {

        LinearLayout block = view.findViewById(resId);
        // The container is emptied both as a layout and in the parent fragment manager before new
        // rows are added, so each build starts with no rows.
        block.removeAllViews();
        Base.removeFragments(getParentFragmentManager(), resId);

        Fragment fragment;
        JSONObject object;
        Bundle bundle;

        if (array != null && array.length() > 0) {
            block.setVisibility(View.VISIBLE);
            try {
                // One callback is shared by all rows; it gets the tariff of whichever row was
                // tapped.
                final ViewResponseArgs callback = new ViewResponseArgs() {
                    @Override
                    public void callback(final View v, final JSONObject tariff) {

                        // These values are read when the row is tapped and go unchanged into the
                        // request URL below.
                        final String type = Json.getString(tariff, new String[]{"global"});
                        final String id = Json.getString(tariff, new String[]{"id"});
                        final String oldId = Json.getString(tariff, new String[]{"oldId"});

                        String message = "Вы подтверждаете выбор услуги " + Json.getString(tariff, new String[]{"title"}) + "?";

                        // The negative button has no listener, so "Отмена" only dismisses the
                        // dialog and sends nothing.
                        new AlertDialog.Builder(v.getContext(), R.style.AlertDialogStyle).setMessage(message)
                                .setPositiveButton(
                                        "Продолжить",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Only internet tariffs reset the record. This puts
                                                // it back to the same null state a fresh view starts
                                                // with, before the reply's showInternet call
                                                // compares against it.
                                                if (type.equals("internet")) {
                                                    listInternetActive = null;
                                                }

                                                // The response handler first shows any server
                                                // message, then redraws only when User.update
                                                // accepts the response and the page is still shown.
                                                new Api(new AsyncResponse() {
                                                    @Override
                                                    public void stringResponse(final String response) {

                                                    }

                                                    @Override
                                                    public void jsonResponse(final JSONObject response) {
                                                        // Вывод сообщения
                                                        Base.checkMessage(response, v.getContext());

                                                        // Обновление данных пользователя
                                                        if (User.update(response) && isAdded()) {
                                                            // User.internetTariffs is read again here, so the
                                                            // rows reflect the data User.update just stored.
                                                            showInternet(User.internetTariffs);
                                                        }
                                                    }
                                                }).execute("user/setTariff?type=" + type + "&id=" + id + "&oldId=" + oldId);

                                            }
                                        })
                                .setNegativeButton(
                                        "Отмена",
                                        null)
                                .show();

                    }
                };

                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);

                    // Each row gets its tariff as JSON text and this page's type through
                    // arguments, which TariffChange parses in onCreateView.
                    fragment = new TariffChange(callback);

                    bundle = new Bundle();
                    bundle.putString("tariff", object.toString());
                    bundle.putString("type", global);
                    fragment.setArguments(bundle);

                    // Each row is committed in its own transaction. commitAllowingStateLoss lets
                    // rows be added even after the fragment state has been saved, but such
                    // additions are not restored with that state.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.add(resId, fragment);
                    transaction.commitAllowingStateLoss();

                }
            } catch (JSONException e) {
                // A JSONException stops adding further rows; rows already committed stay in place.
                e.printStackTrace();
            }
        } else block.setVisibility(View.GONE);
    }
}
