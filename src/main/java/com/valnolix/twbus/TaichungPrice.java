/*
 * Shows bus fares for one route, taken from the "route" and "title" intent extras, on two tabs:
 * the fare between two chosen stops, and the fares from one chosen stop to every other stop. On
 * creation a background thread downloads the route's stop names into staList while a
 * non-cancelable spinner is shown. The stop pickers and both queries index into staList, so they
 * depend on that download having finished. Each query runs on its own thread, posts its result
 * text through a Handler, then sends an empty message to the same Handler to dismiss the shared
 * progress dialog.
 */
package com.valnolix.twbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaichungPrice extends AppCompatActivity {
	private TabHost myTabHost;
	private Button btnSource, btnDest, btnQuery, btnStation;
	/**
	 * Stop names in route order, sized exactly to the number of parsed options; a stop's position
	 * here is the index sent to the server and used in the fare table.
	 */
	private String[] staList;
	/**
	 * Scratch buffer filled by the download thread before its entries are copied into staList; it
	 * holds up to 200 stop names.
	 */
	private String[] stations = new String[200];
	/**
	 * Dialog positions of the chosen start and end stops; both stay 0 until the user picks one.
	 */
	private int source = 0, dest = 0;
	private int selectSta;
	private ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Translucent window format
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
        super.onCreate(savedInstanceState);
		// Set Actionbar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        
        // Activity title
		setTitle(getIntent().getStringExtra("title"));
        
        setContentView(R.layout.taichungprice);
        
    	myTabHost = (TabHost) findViewById(R.id.TabHost);
		myTabHost.setup();
		myTabHost.addTab(myTabHost.newTabSpec("Tab01").setIndicator("區間查詢").setContent(R.id.PriceLayout01));
		myTabHost.addTab(myTabHost.newTabSpec("Tab02").setIndicator("站牌查詢").setContent(R.id.PriceLayout02));
        
    	btnSource = (Button) findViewById(R.id.btnSource);
    	btnDest = (Button) findViewById(R.id.btnDest);
    	btnQuery = (Button) findViewById(R.id.btnQuery);
    	btnStation = (Button) findViewById(R.id.btnStation);
    	btnSource.setOnClickListener(btnSource_Click);
    	btnDest.setOnClickListener(btnDest_Click);
    	btnQuery.setOnClickListener(btnQuery_Click);
    	btnStation.setOnClickListener(btnStation_Click);
    	
    	// One dialog is shared by the initial load and both queries; each of them shows it and its
    	// handler dismisses it.
    	progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("查詢中...");
		progressDialog.setMessage("取得動態資訊當中\n請稍候");
		progressDialog.setCancelable(false);
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
				// The cancel button also closes the activity, so a stalled load cannot leave the
				// screen blocked.
				finish();
			}
		});
		progressDialog.show();
		
    	// Must start after the dialog is shown, because the thread's final message dismisses it.
    	thread1.start();
    	
        // Vpon Advertise
    	ADController vponAD = new ADController(this, "YOUR_VPON_PRICE_BANNER_ID");
    	vponAD.addRandomAD((LinearLayout)findViewById(R.id.KuAD));
    }
    
    /**
     * The chosen position is used directly as the SOURCE number in priceQuery, so the list order
     * must match the server's stop numbering.
     */
    private View.OnClickListener btnSource_Click = new View.OnClickListener() {
    	public void onClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(TaichungPrice.this);
			b.setTitle("選取起點");
			b.setItems(staList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					source = which;
					btnSource.setText(staList[which]);
				}
			});
			b.show();
    	}
    };
    
    private View.OnClickListener btnDest_Click = new View.OnClickListener() {
    	public void onClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(TaichungPrice.this);
			b.setTitle("選取迄點");
			b.setItems(staList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dest = which;
					btnDest.setText(staList[which]);
				}
			});
			b.show();
    	}
    };
    
    private View.OnClickListener btnQuery_Click = new View.OnClickListener() {
    	public void onClick(View v) {
    		progressDialog.show();
    		priceQuery();
    	}
    };
    
    /**
     * Choosing a stop here immediately starts the per-stop fare query; no separate query button is
     * needed.
     */
    private View.OnClickListener btnStation_Click = new View.OnClickListener() {
    	public void onClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(TaichungPrice.this);
			b.setTitle("選取迄點");
			b.setItems(staList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					btnStation.setText(staList[which]);
					selectSta = which;
					progressDialog.show();
					stationQuery();
				}
			});
			b.show();
    	}
    };
	
	/**
	 * Downloads the route's fare page, keeps only the markup from "DEST" to the first closing div
	 * tag, and collects the text of every option element there as a stop name.
	 */
	Thread thread1 = new Thread() { 
		public void run() { 
			Intent intent = getIntent();
	        String urlGet = "http://www.traffic.taichung.gov.tw/bus_price/showBusprice.inc.asp?m2=163";
	        urlGet += "&id=" + intent.getStringExtra("route");
	        HttpGet httpGetRequest = new HttpGet(urlGet);
	        
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String urlShow = EntityUtils.toString(httpResponse.getEntity());
					// All line breaks are removed so that tags and values split across lines can
					// still be matched by plain indexOf calls.
					urlShow = urlShow.replaceAll("\r\n|\n\r|\r|\n", "");
					
					int start = urlShow.indexOf("DEST");
					int end = urlShow.indexOf("</div>");
					urlShow = urlShow.substring(start, end);
					
			        int startIndex = 0;
			        int count = 0;
			        while (urlShow.indexOf("<option>", startIndex) != -1) {
			        	stations[count] =
			        		urlShow.substring(urlShow.indexOf("<option>", startIndex) + 8, urlShow.indexOf("</option>", startIndex));
			        	// Moves the search start to just past the beginning of the current closing
			        	// tag, so the next indexOf finds the following option.
			        	startIndex = urlShow.indexOf("</option>", startIndex) + 8;
			        	
			        	count++;
			        }
			        
			        // Copy stations to staList
			        staList = new String[count];
			        // Copies the first count entries, so staList has no empty trailing slots.
			        for (int i = count - 1; i >= 0; i--) {
			        	staList[i] = stations[i];
			        }
				}
			} catch (final Exception e) {
				final String output = e.getMessage();
				
				// The error text is written on the UI thread; the empty message sent below still
				// dismisses the dialog on failure.
				handler1.post(
						new Runnable() { 
							public void run() {
								TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
								txtPrice.setText("無法取得站牌資訊：" + output);
							}
						}
				);
			}
			
			handler1.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during construction on the main thread, so its queue runs posted runnables and
	 * messages there in FIFO order, and the result text is set before the dialog is dismissed.
	 */
	final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Requests the fare between the stops at positions source and dest and writes the result as
	 * plain text into txtPrice.
	 */
	private void priceQuery() {
		new Thread() {
			public void run() {
				Intent intent = getIntent();
		        String urlGet = "http://www.traffic.taichung.gov.tw/bus_price/showBusprice2.inc.asp?m2=163";
		        urlGet += "&id=" + intent.getStringExtra("route");
		        urlGet += "&SOURCE=" + Integer.toString(source);
		        urlGet += "&DEST=" + Integer.toString(dest);
		        HttpGet httpGetRequest = new HttpGet(urlGet);
		        
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGetRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String urlShow = EntityUtils.toString(httpResponse.getEntity());
						urlShow = urlShow.replaceAll("\r\n|\n\r|\r|\n", "");
						
						// Drops everything before the first occurrence of this character, where
						// the fare content starts.
						int start = urlShow.indexOf("查");
			            urlShow = urlShow.substring(start);
						
			            // These replacements keep only the values of input fields, convert br tags
			            // to newlines, strip all remaining tags, and then remove every space.
			            urlShow = urlShow.replaceAll("<input.*?value=\"", "");
			            urlShow = urlShow.replaceAll("\" />", "");
			            urlShow = urlShow.replaceAll("<br />", "\n");
			            urlShow = urlShow.replaceAll("<.*?>", "");
			            urlShow = urlShow.replaceAll(" ", "");
			            
			            final String output = urlShow;
			            handler2.post(
			            		new Runnable() { 
			            			public void run() {
			                            TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
			                            txtPrice.setText(output);
			            			}
			            		}
			            );
					}
				} catch (final Exception e) {
					final String output = e.getMessage();
					
					handler2.post(
							new Runnable() { 
								public void run() {
									TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
									txtPrice.setText("無法取得票價資訊：" + output);
								}
							}
					);
				}
				
				handler2.sendEmptyMessage(0);
			}
		}.start();
	}
	
	final Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds one text block listing cash and card fares from the stop at position selectSta to
	 * every other stop, using the route's full fare arrays.
	 */
	private void stationQuery() {
		new Thread() {
			public void run() {
				int high, half;
				String strPrice = "";
				// Holds up to 15000 fares, one for each stop pair of the triangular table.
				String[] price = new String[15000];
				String[] priceH = new String[15000];
				
				Intent intent = getIntent();
		        String urlGet = "http://www.traffic.taichung.gov.tw/bus_price/index-js.asp?Parser=99,7,163,52,,,";
		        urlGet += intent.getStringExtra("route");
		        HttpGet httpGetRequest = new HttpGet(urlGet);
		        
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGetRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String urlShow = EntityUtils.toString(httpResponse.getEntity());
						urlShow = urlShow.replaceAll("\r\n|\n\r|\r|\n", "");
						
						// Decode whole price string
						int start = urlShow.indexOf("ticket_half_info = new Array(") + 29;
			            // The half-fare list runs from its array opening to the last "function"
			            // keyword; the offsets 29 and 28 are the lengths of the matched prefixes,
			            // so each substring starts at the first value.
			            int end = urlShow.lastIndexOf("function");
			            String strPriceH = urlShow.substring(start, end);
						
			            start = urlShow.indexOf("var ticket_info = new Array(") + 28;
			            end = urlShow.indexOf("var ticket_half_info");
			            strPrice = urlShow.substring(start, end);
			            
			            // Decode each price value
						int startIndex = 0, startIndexH = 0;
			            int count = 0;
			            
			            // Walks both lists in step, one comma-separated value per pass. The final
			            // value ends at the closing parenthesis, so the half-fare list is expected
			            // to contain as many values as the full-fare list.
			            while (true) {
			            	if (strPrice.indexOf(",", startIndex) != -1) {
					            price[count] = strPrice.substring(startIndex, strPrice.indexOf(",", startIndex));
			            		priceH[count] = strPriceH.substring(startIndexH, strPriceH.indexOf(",", startIndexH));
			            		
			            		startIndex = strPrice.indexOf(",", startIndex) + 1;
			            		startIndexH = strPriceH.indexOf(",", startIndexH) + 1;
			            	}
			            	else {
			            		price[count] = strPrice.substring(startIndex, strPrice.indexOf(")", startIndex));
			            		priceH[count] = strPriceH.substring(startIndexH, strPriceH.indexOf(")", startIndexH));
			            		break;
			            	}
					        count++;
			            }
			            
			            // Integrate strPrice
			            strPrice = "";
			            
			            // Prices form a triangular table; skip the rows before the selected station
			            int index = 0;
			            // Row r of the table starts at 1 + 2 + … + (r−1) and has r entries, one
			            // for each earlier stop. For selectSta = 3, index = 1 + 2 = 3.
			            for (int i = 1; i < selectSta; i++) {
			            	index += i;
			            }
			            
			            // Stations before the selected one
			            int pos = index;
			            int sta = 0;
			            // Reads row selectSta itself: for selectSta = 3, positions 3, 4 and 5 give
			            // the fares to stops 0, 1 and 2.
			            while (pos < index + selectSta) {
			            	high = Integer.valueOf(price[pos]);
			            	half = Integer.valueOf(priceH[pos]);
			            	strPrice += staList[sta];
			            	strPrice += "\n投現：全" + price[pos] + "/半" + priceH[pos];
			            	// A card fare is derived from the cash fare. For full fares, cash 50
			            	// gives 30 and any cash fare of 80 or more gives 60. For half fares,
			            	// cash 25 gives 14 and any cash fare of 41 or more gives 30.
			            	strPrice += "\n刷卡：全" + (high >= 80 ? 60 : high - 20) + "/半" + (half >= 41 ? 30 : half - 11);
			            	strPrice += "\n\n";
			            	sta++;
			            	pos++;
			            }
			            
			            // Stations after the selected one
			            pos += selectSta;
			            int step = selectSta + 1;
			            for (sta = selectSta + 1; sta < staList.length; sta++) {
			            	high = Integer.valueOf(price[pos]);
			            	half = Integer.valueOf(priceH[pos]);
			            	strPrice += staList[sta];
			            	strPrice += "\n投現：全" + price[pos] + "/半" + priceH[pos];
			            	strPrice += "\n刷卡：全" + (high >= 80 ? 60 : high - 20) + "/半" + (half >= 41 ? 30 : half - 11);
			            	strPrice += "\n\n";
			            	pos += step;
			            	step++;
			            }
			            
			            final String output = strPrice;
			            handler3.post(
			            		new Runnable() { 
			            			public void run() {
			            				TextView txtPrices = (TextView)findViewById(R.id.txtPrices);
			            				txtPrices.setText(output);
			            			}
			            		}
			            );
					}
				} catch (final Exception e) {
					final String output = e.getMessage();
					
					handler3.post(
							new Runnable() { 
								public void run() {
		            				TextView txtPrices = (TextView)findViewById(R.id.txtPrices);
		            				txtPrices.setText("查詢過程中發生錯誤" + output);
								}
							}
					);
				}
				
				// Sent on both success and failure, so the dialog is always dismissed after this
				// query.
				handler3.sendEmptyMessage(0);
			}
		}.start();
	}
	
	final Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};
	
	// Action menu
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The up arrow enabled in onCreate arrives as android.R.id.home and closes the activity.
    	switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish(); break;
	    		
    		default:
    			break;
    	}
    	return super.onOptionsItemSelected(item);
    }
}
