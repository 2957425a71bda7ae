/*
 * Reads the sign extra, loads the report rows of the selected project for that sign, and builds
 * the graph in code. Each category gets a label with its name, count and formatted amount, then a
 * row split between a coloured bar and an empty spacer by layout weights. The largest amount sets
 * the full width, so bars are compared with it, not with the total.
 */
package mic.app.gastosdecompras.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.utils.Currency;

/**
 * Graph of the report (FragmentReports' graph button, extra "sign"): the selected project's totals
 * by category for that sign, one horizontal bar each, its width in proportion to the largest total.
 */
public class ActivityGraph extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_GRAPH";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        String sign = getIntent().getStringExtra("sign");
        DatabaseV2 database = new DatabaseV2(this);
        Currency currency = new Currency(this);

        TextView textTitle = findViewById(R.id.textTitle);
        ImageView imageGoBack = findViewById(R.id.imageGoBack);
        LinearLayout layoutGraph = findViewById(R.id.layoutGraph);
        textTitle.setText(database.getSelectedProjectName());
        imageGoBack.setOnClickListener(v -> onBackPressed());

        List<ModelCategory> list = database.getListReport(database.getSelectedProjectPk(), sign);
        Log.i(TAG, "categories: " + list.size());
        // Starts at 0, so a negative amount never becomes the maximum.
        double max = 0;
        for (ModelCategory category : list) {
            max = Math.max(max, category.getAmount());
        }

        // 24 dp converted to pixels: at density 2.0 each bar is 48 px tall.
        int barHeight = (int) (24 * getResources().getDisplayMetrics().density);
        for (ModelCategory category : list) {
            TextView label = new TextView(this);
            label.setText(category.getCategory() + " (" + category.getCounter() + ")  " + currency.format(category.getAmount()));
            layoutGraph.addView(label);

            // With amounts 50 and 200 the max is 200, so the shares are 0.25 and 1.0; when every
            // amount is 0 the guard gives 0 instead of dividing by zero.
            float share = max > 0 ? (float) (category.getAmount() / max) : 0;
            View bar = new View(this);
            // Green for a "+" sign, red for any other sign.
            bar.setBackgroundColor(ContextCompat.getColor(this, category.getSign().equals("+") ? R.color.green_800 : R.color.red_500));
            LinearLayout row = new LinearLayout(this);
            // Both children have width 0, so the weights share and 1 - share split the row between
            // them: a share of 0.25 fills a quarter of the row with the bar.
            row.addView(bar, new LinearLayout.LayoutParams(0, barHeight, share));
            row.addView(new View(this), new LinearLayout.LayoutParams(0, barHeight, 1 - share));
            layoutGraph.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
