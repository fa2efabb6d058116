// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves: loadAd
// marks it loaded at once, and show displays nothing and closes it at once, so the game's own ad
// flow runs through its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	String adUnitId;
	AdListener listener = new AdListener()
	{
	};
	boolean loaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if(loaded)
		{
			loaded = false;
			listener.onAdClosed();
		}
	}
}
