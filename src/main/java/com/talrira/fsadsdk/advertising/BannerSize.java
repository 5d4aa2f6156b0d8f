package com.talrira.fsadsdk.advertising;

/**
 * A banner's width and height in dp and the size id the ad server knows it by.
 */
public class BannerSize {
	/**
	 * Sizes are in dp, not pixels; convert before laying out a view.
	 */
	public int width;
	public int height;
	/**
	 * Only the ad server's meaning for this id counts; width and height are not checked against
	 * it.
	 */
	public int sizeId;

	public BannerSize(int width, int height, int sizeId) {
		this.width = width;
		this.height = height;
		this.sizeId = sizeId;
	}
}
