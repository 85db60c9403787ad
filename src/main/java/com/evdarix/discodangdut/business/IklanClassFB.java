/*
 * Loads Facebook ads for IklanClass when its Facebook flag is set. The constructor reads the
 * Facebook ad IDs through JsonUtils and, if an interstitial ID exists, starts loading an
 * interstitial that shows itself as soon as it loads, so one can appear shortly after construction
 * with no further call. The two banner methods each add a new 320x50 AdView to the given
 * container, keep it hidden until the ad loads and hide it again on error; the adView field holds
 * the latest one.
 */
package com.evdarix.discodangdut.business;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class IklanClassFB {
	
	private final Context context;
	private InterstitialAd interstitialAd;
	private AdView adView;
	private String bannerID;
	private String bannerListID;
	private String interstitialID;

	
	public IklanClassFB(final Context context) {
	    this.context = context;
	   
		new JsonUtils(context);
		
		bannerID = JsonUtils.getDataFB_banner_id();
		bannerListID = JsonUtils.getDataFB_banner_list();
		interstitialID = JsonUtils.getDataFB_interestial_id();
		
		if(interstitialID != null) {
			Log.d("intersFB", interstitialID);
			interstitialAd = new InterstitialAd(context, interstitialID);
			  
		    interstitialAd.setAdListener(new InterstitialAdListener() {

		    	 @Override
		    	    public void onError(Ad ad, AdError error) {
		    	    	
		    	    }

		    	    @Override
		    	    public void onAdLoaded(Ad ad) {
		    			// This is the only show() call, so the interstitial appears as soon as
		    			// loading finishes.
		    			interstitialAd.show();
		    	    }
		    	    
					   @SuppressWarnings("deprecation")
						@Override
		    	    public void onAdClicked(Ad ad) {
		    	        // Ad clicked callback
		    	       
		    	    }

					@Override
					public void onLoggingImpression(Ad ad) {
		    	       
					}

					@Override
					public void onInterstitialDisplayed(Ad arg0) {


						
					}

					@Override
					public void onInterstitialDismissed(Ad arg0) {
						
						
						
					}
		    	 
		    });
		    interstitialAd.loadAd();
		}
	}
	
		/**
		 * Same flow as createBanner_FB but with the banner-list ID and a LinearLayout container; a
		 * missing ID leaves the container hidden and empty.
		 */
		public void bannerList(final LinearLayout banner) {
			banner.setVisibility(View.GONE);
			if(bannerListID != null) {

		    	adView = new AdView(context, bannerListID, AdSize.BANNER_320_50);

				    adView.setAdListener(new AdListener() {
				    	@Override
				         public void onAdLoaded(Ad ad) {
				    			banner.setVisibility(View.VISIBLE);
				          }

						 @Override
						    public void onError(Ad ad, AdError error) {
							 
							 banner.setVisibility(View.GONE);

						    }

						    @Override
						    public void onAdClicked(Ad ad) {
						        // Ad clicked callback
						    }

						@Override
						public void onLoggingImpression(Ad ad) {
							
						}
				         
				         
				    });
				    
				    // The view is added and its listener set before loadAd, so the load callback
				    // can make the container visible.
				    banner.addView(adView);
				   
				    adView.loadAd();
			}
		}
	
	/**
	 * Called by IklanClass.createBanner and createBannerMedium in Facebook mode.
	 */
	public void createBanner_FB(final RelativeLayout banner) {
		banner.setVisibility(View.GONE);
		if(bannerID != null) {

		    	adView = new AdView(context, bannerID, AdSize.BANNER_320_50);

				    adView.setAdListener(new AdListener() {
				    	@Override
				         public void onAdLoaded(Ad ad) {
				    			banner.setVisibility(View.VISIBLE);
				          }

						 @Override
						    public void onError(Ad ad, AdError error) {
							 
							 banner.setVisibility(View.GONE);

						    }

						    @Override
						    public void onAdClicked(Ad ad) {
						        // Ad clicked callback
						    }

						@Override
						public void onLoggingImpression(Ad ad) {
							
						}
				         
				         
				    });
				    
				    banner.addView(adView);
				   
				    adView.loadAd();
			}
		}
}
