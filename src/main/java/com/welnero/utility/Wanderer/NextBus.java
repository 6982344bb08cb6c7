/*
 * Shows the next and following arrival times of one bus service at one stop, both given as intent
 * extras. On a worker thread it sends the two values to a public arrival-time page and parses the
 * HTML with Jsoup. It takes the times from the third table row. onPostExecute writes the service
 * number and both times into the layout, showing the not_avail string for any time it could not
 * read.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NextBus extends Activity {
    private Button home_btn;
    private String bus_stop_code;
    private String bus_number;

    private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent().setClass(NextBus.this, HomeView.class);
            startActivity(myIntent);
            NextBus.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextbus_detail_layout);
        home_btn = (Button)findViewById(R.id.home_btn);
        // Both extras are read once here and used only to build the request URL and label the
        // screen.
        bus_number = getIntent().getStringExtra("bus_number");
        bus_stop_code = getIntent().getStringExtra("bus_stop_code");
        home_btn.setOnClickListener(home_btn_Clicked);
        // Starts the lookup as soon as the screen is built, and the progress dialog covers the
        // wait.
        new performBackgroundTask().execute(this);
    }

    public void MessageBox(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private class performBackgroundTask  extends AsyncTask<Context, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(NextBus.this);
        /**
         * Start empty, so a failed request or a page without the expected row shows not_avail.
         */
        String next_bus="";
        String subsequence_bus="";

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait...");
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void unused) {

            TextView bus_number_TV = (TextView)findViewById(R.id.bus_number_TV);
            bus_number_TV.setText(bus_number);

            TextView next_bus_TV = (TextView)findViewById(R.id.next_bus_TV);
            TextView subsequence_bus_TV = (TextView)findViewById(R.id.subsequence_bus_TV);

            // An empty string means no time was found.
            if (next_bus.length()>0)
                next_bus_TV.setText(next_bus);
            else
                next_bus_TV.setText(getResources().getString(R.string.not_avail));

            if (subsequence_bus.length()>0)
                subsequence_bus_TV.setText(subsequence_bus);
            else
                subsequence_bus_TV.setText(getResources().getString(R.string.not_avail));
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {

            HttpClient hc = new DefaultHttpClient();
            // The stop code and the service number go into the query string as given.
            HttpPost hp = new HttpPost("http://www.publictransport.sg/publish/mobile/en/busarrivaltime.jsp?bus_stop="+bus_stop_code+"&bus_service="+bus_number+"&submit=1");
            try {
                HttpResponse hs = hc.execute(hp);
                String html = EntityUtils.toString(hs.getEntity());
                // Selects every tr in the whole document, in document order, so i counts rows
                // across all tables.
                Elements rows = Jsoup.parse(html).select("tr");
                int i=0;
                // The third table row holds the next and subsequent arrival times
                for (Element row: rows){
                    Elements cols = row.children();
                    // The third tr row holds the arrival times in columns 1 and 2. ownText leaves
                    // out text from nested elements. A notice row there has fewer cells and no times.
                    if (i==2 && cols.size()>2)
                    {
                        next_bus = cols.get(1).ownText();
                        subsequence_bus = cols.get(2).ownText();
                    }
                    i++;
                }
            } catch (ParseException e) {
                // On a parse or network failure the times stay empty, and onPostExecute shows them
                // as not available.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
