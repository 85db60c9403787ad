/*
 * Places banner, native and interstitial ads on screens and routes navigation through
 * interstitials. The constructor reads ad unit IDs and a Facebook flag through JsonUtils: with the
 * flag set, banner work goes to IklanClassFB and no Google or StartApp objects are made; otherwise
 * Google ad objects are made for each present ID and StartApp loads unless the disable_startapp
 * resource is true. Failed Google loads fall back to a StartApp banner where StartApp exists, and
 * any ID may be null, in which case that ad type is skipped.
 */
package com.evdarix.discodangdut.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.evdarix.discodangdut.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class IklanClass {
	
	private final Context context;
	/**
	 * Created in the constructor only when a banner ID exists and Facebook ads are off;
	 * createBanner places it and the lifecycle methods pause, resume and destroy it.
	 */
	private AdView adView;
	/**
	 * Latest StartApp fallback banner, shared by createNative and createBanner, so a later Google
	 * load hides whichever one was made most recently.
	 */
	private Banner startAppBanner;
	private InterstitialAd interstitialAd;
	private String bannerID;
	private String nativeID;
	private String bannerListID;
	/**
	 * Number of bannerList calls so far; its parity picks the ad format.
	 */
	private int counter;
	private boolean isFBAds = false;
	private IklanClassFB iklanFB = null;
	/**
	 * Null when StartApp is disabled by resource or Facebook ads are on; every StartApp path
	 * checks it first.
	 */
	private final StartAppAd startAppAd;
	
	private final String splash = "discodangdsx_Testing";


	
	public IklanClass(final Context context) {
	    this.context = context;
	    Resources res = context.getResources();
		new JsonUtils(context);
		
		bannerID = JsonUtils.getData_banner_id();
		bannerListID = JsonUtils.getData_banner_list();
		final String interstialID = JsonUtils.getData_interestial_id();
		nativeID = JsonUtils.getData_native_id();
		
		isFBAds = JsonUtils.getData_is_ads_facebook();
		// IklanClassFB is created only here, so iklanFB is non-null exactly when isFBAds is true,
		// which the banner methods rely on.
		if(isFBAds) {
			 iklanFB = new IklanClassFB(context);
		}
		
		
		if(bannerID != null && isFBAds == false) {
			adView = new AdView(context);
			adView.setAdUnitId(bannerID);
		}
		if(interstialID != null && isFBAds == false) {
	        interstitialAd = new InterstitialAd(context);
	        interstitialAd.setAdUnitId(interstialID);
	         // Starts loading at once so an interstitial can be ready by the first showInterstial
	         // call.
	         requestNewInterstitial();
		}
	    
	    
	    // The disable_startapp boolean resource or Facebook mode leaves startAppAd null; otherwise
	    // StartApp begins loading in automatic mode.
	    if(res.getBoolean(R.bool.disable_startapp) || isFBAds == true) {	
	    	startAppAd = null;
	    } else {
	    	startAppAd = new StartAppAd(context);
	    	startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);    	
	    }
	    counter = 0;
	}
	
	/**
	 * Loads the next Google interstitial with one registered test device; does nothing when no
	 * interstitial ID was configured.
	 */
	private void requestNewInterstitial() { 

		  if (interstitialAd != null) {
		    AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		        .build();

		    interstitialAd.loadAd(adRequest);
		  }
		}
	
	
	
	/**
	 * Adds a centred medium-rectangle native express ad to the layout. On load it hides any
	 * StartApp fallback banner; on failure it hides the native view and, if StartApp exists, adds
	 * a new StartApp banner aligned to the layout's top. The container's own visibility is left as
	 * it is.
	 */
	public void createNative(final RelativeLayout bannerAtas) {
			if(nativeID != null){
		    final NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
		    
		    nativeAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		    nativeAdView.setAdUnitId(nativeID);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    nativeAdView.loadAd(adRequest);
		    nativeAdView.setAdListener(new AdListener() {
		    	 @Override
		          public void onAdLoaded() {
		    		 	nativeAdView.setVisibility(View.VISIBLE);
		    			if (startAppAd != null && startAppBanner != null)
		        			startAppBanner.hideBanner();
		          }
		    	 
		    	 @Override
		         public void onAdClosed() {
		    		 
		         }
		         
		         @Override
		         public void onAdFailedToLoad(int errorCode) {
		        	 if(startAppAd != null) {
			    		    startAppBanner = new Banner(context);
			    		    nativeAdView.setVisibility(View.GONE);


			    		    final RelativeLayout.LayoutParams adParams =
			    		        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    		    adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    		   
			    		    
			    		    adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    		    bannerAtas.addView(startAppBanner, adParams);
			    		    
			    		    
			    		}	
		         }
		         @Override
		         public void onAdLeftApplication() {
		        	 
		         }
		         @Override
		         public void onAdOpened() {

		         }
		    });
		    
		    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
			bannerAtas.addView(nativeAdView, lp);
		}
	}

	/**
	 * Hides the container, then either delegates to the Facebook banner or loads the
	 * constructor-made adView at the given size; the container is shown again only when Google or
	 * the StartApp fallback reports a loaded ad.
	 */
	public void createBanner(final RelativeLayout banner, AdSize size) {
		banner.setVisibility(View.GONE);
		if(isFBAds == true) {
			iklanFB.createBanner_FB(banner);
		} else if(bannerID != null){

			adView.setAdSize(size);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			 adView.setAdListener(new AdListener() {
				  @Override
		          public void onAdFailedToLoad(int errorCode) {
					  banner.setVisibility(View.GONE);
					  adView.setVisibility(View.GONE);
					  if(startAppAd != null) {
						    // Drops the previous fallback before adding a new one, so repeated
						    // failures do not stack StartApp banners in this container.
						    if (startAppBanner != null) banner.removeView(startAppBanner);
						    startAppBanner = new Banner(context);
						    startAppBanner.setBannerListener(new BannerListener() {
				                @Override
				                public void onReceiveAd(View view) {
				                    banner.setVisibility(View.VISIBLE);
				                }

				                @Override
				                public void onFailedToReceiveAd(View view) {
				                    banner.setVisibility(View.GONE);
				                }

				                @Override
				                public void onClick(View view) {
				                }
				            });
						    
						    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						    
						    
						    banner.addView(startAppBanner, lp);
						    
						    
						}	
		          }
		    	@Override
		          public void onAdLoaded() {
		    		banner.setVisibility(View.VISIBLE);
		    		adView.setVisibility(View.VISIBLE);
		    			if (startAppAd != null && startAppBanner != null)
		        			startAppBanner.hideBanner();
		          }
		    	@Override
		         public void onAdClosed() {
		    		 
		         }
		         
		         
		         @Override
		         public void onAdLeftApplication() {
		        	 
		         }
		         @Override
		         public void onAdOpened() {

		         }
			});
			  
			  
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			banner.addView(adView, lp);
			
			
		}
	}


    /**
     * Builds a local standard-size AdView on each call, so the adView field and lifecycle calls
     * are unaffected; there is no StartApp fallback, and the container stays hidden when loading
     * fails.
     */
    public void createBannerMedium(final RelativeLayout banner) {
        banner.setVisibility(View.GONE);
        if(isFBAds == true) {
            iklanFB.createBanner_FB(banner);
        } else if(bannerID != null){
            AdView adView;
            adView = new AdView(context);
            adView.setAdUnitId(bannerID);
            adView.setAdSize(AdSize.BANNER);


            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
                @Override
                public void onAdLoaded() {
                    banner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdClosed() {

                }


                @Override
                public void onAdLeftApplication() {

                }
                @Override
                public void onAdOpened() {

                }
            });


            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            banner.addView(adView, lp);


        }
    }

	public String getSplash2() {
		return splash;
	}

	/**
	 * Forwards only to the adView field, which exists only in Facebook-off mode with a banner ID;
	 * otherwise this does nothing.
	 */
	public void setOnPause() {
		if(adView != null) 
			adView.pause();
	}
	
	public void setOnResume() {
		if(adView != null) 
			adView.resume();
	}
	
	public void setOnDestroy() {
		if(adView != null) 
			adView.destroy();
	}

	/**
	 * Opens the intent, showing an ad first when one is ready. A loaded Google interstitial is
	 * shown and the activity starts on close, after the next interstitial is requested; an
	 * unloaded one triggers a new request and the StartApp interstitial instead; with neither, or
	 * no interstitial ID, the activity starts immediately.
	 */
	public void showInterstial(final Intent i) {
		if(interstitialAd != null) {	
			        // Replaces the listener on every call, so closing the ad starts the intent
			        // from this latest call.
			        interstitialAd.setAdListener(new AdListener() {
			          @Override
			          public void onAdClosed() {
			        	  requestNewInterstitial();
				           	context.startActivity(i); 
			          }
			        });
			     
		        if (interstitialAd.isLoaded()) {
		        	interstitialAd.show();
		        	return;
		        } else {
		        	
		        	requestNewInterstitial();
	        		if (startAppAd != null) {
			        	startInter(i);
			        	
			        	return;
	        		}
		        }
		}
	    	context.startActivity(i);
	}
	
	/**
	 * Shows the StartApp interstitial and starts the activity when it is hidden or could not be
	 * displayed, so navigation continues whether or not the ad appears.
	 */
	private void startInter(final Intent i) {
		
    	if(startAppAd != null) {
    		startAppAd.showAd(new AdDisplayListener() {
				@Override
				public void adHidden(Ad arg0) {
					context.startActivity(i);
					
				}

				@Override
				public void adDisplayed(Ad arg0) {
		            
				}

				@Override
				public void adClicked(Ad arg0) {
					
				}

				@Override
				public void adNotDisplayed(Ad arg0) {
					context.startActivity(i);
				}
			});
    		
    	} else context.startActivity(i);
	}
	
	public StartAppAd getStartappAd() {
		return startAppAd;
	}

	/**
	 * Fills banner2 with one list ad per call, alternating by counter: odd calls (the first call
	 * gives counter 1) use a medium-rectangle AdView with the banner-list ID, even calls a native
	 * express ad. Both containers are hidden first and only banner2 is shown on load; a missing ID
	 * returns with nothing added, and Facebook mode delegates while still advancing counter.
	 */
	public void bannerList(LinearLayout banner2, final RelativeLayout banner, 
			final ImageView loadingBang, final TextView txtLoading, final TextView txtMenu) {
		counter += 1;
		banner2.setVisibility(View.GONE);
		banner.setVisibility(View.GONE);
		if(isFBAds == true) {
			iklanFB.bannerList(banner2);
		} 
		else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			if(counter % 2 == 0) {
				if(nativeID == null) {
					return;
				}
			 final NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
		    nativeAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		    nativeAdView.setAdUnitId(nativeID);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    nativeAdView.loadAd(adRequest);
		    nativeAdView.setAdListener(new AdListener() {
		    	@Override
		          public void onAdFailedToLoad(int errorCode) {
		          }
		    	@Override
		          public void onAdLoaded() {
		    		banner2.setVisibility(View.VISIBLE);
		          }
		    });
		    banner2.addView(nativeAdView, lp);
			} else {
					if(bannerListID == null) {
						return;
					}
				 final AdView nativeAdView = new AdView(context);
			     nativeAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			     nativeAdView.setAdUnitId(bannerListID);
			     AdRequest adRequest = new AdRequest.Builder().build();
			     nativeAdView.loadAd(adRequest);
		    		nativeAdView.setAdListener(new AdListener() {
		    			 @Override
		    	          public void onAdFailedToLoad(int errorCode) {
		    	          }
		    	    	 @Override
		    	          public void onAdLoaded() {
		    	    		banner2.setVisibility(View.VISIBLE);
		    	          }
				});
		    		banner2.addView(nativeAdView, lp);
			}
			

		}
	}

}
