// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: it only
// carries the targeting that the game sets.
package com.google.android.gms.ads;

public class AdRequest
{
	public static final int GENDER_FEMALE = 2;

	int gender;

	public static class Builder
	{
		int gender;

		public Builder setGender(int gender)
		{
			this.gender = gender;
			return this;
		}

		public AdRequest build()
		{
			AdRequest request = new AdRequest();
			request.gender = gender;
			return request;
		}
	}
}
