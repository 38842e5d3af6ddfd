/*
 * Shows the static IP tariffs page by inflating its layout; it holds no state and loads no data.
 */
package app.prisarix.crelcom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.prisarix.crelcom.R;

public class TariffsIP extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.page_tariffs_ip, container, false);

    }
}
