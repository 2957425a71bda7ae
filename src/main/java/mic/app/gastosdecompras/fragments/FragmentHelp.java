/*
 * Shows a help screen with a link to an online manual in the app's language and a hidden list
 * entry that forces a database table update. onAttach creates Functions, which onCreateView needs
 * when setLink picks the manual address; the address is then opened in a browser on click. Clicks
 * on the list entry are counted, and from the third on each one starts ActivityUpdateTables.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityUpdateTables;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.utils.Functions;

public class FragmentHelp extends Fragment {

    private Activity activity;
    private Context context;
    private Functions functions;
    private String uri;
    /**
     * Counts taps on the list entry for the whole life of this fragment instance; it is never
     * reset.
     */
    private int counter = 0;

    public FragmentHelp() {
        super(R.layout.fragment_help);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Events
        View webSite = view.findViewById(R.id.textWebSite);
        View list = view.findViewById(R.id.textList);
        webSite.setOnClickListener(v -> onWebSiteClick());
        list.setOnClickListener(v -> onListClick());

        setLink();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Open link on browser
     */
    public void onWebSiteClick() {
        openLink();
    }

    /**
     * Open link on browser
     */
    private void openLink() {
        // Opens uri in any app that handles ACTION_VIEW; uri is set by setLink during
        // onCreateView.
        Intent callBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        activity.startActivity(callBrowser);
    }

    /**
     * Select specific links to each language
     */
    private void setLink() {
        // The language string resource picks the page: "spanish" or "portuguese" choose their own
        // paths, and any other value keeps the English default.
        String language = functions.getstr(R.string.language);
        uri = "https://manual.example/en/";

        // Spanish
        if (language.equals("spanish")) {
            uri = "https://manual.example/es/";
        }
        // Portuguese
        if (language.equals("portuguese")) {
            uri = "https://manual.example/pt-br/";
        }
    }

    /**
     * Count hidden clicks; the third one forces a table update
     */
    public void onListClick() {
        // Counter goes 1, 2, 3; the third tap and every later tap start the update.
        if (++counter >= 3) {
            forceUpdateTables();
        }
    }

    /**
     * Update database tables
     */
    private void forceUpdateTables() {
        Intent updateTables = new Intent(context, ActivityUpdateTables.class);
        // The flag tells ActivityUpdateTables the update was forced from this screen.
        updateTables.putExtra("force_update_tables", true);
        startActivity(updateTables);
    }
}
