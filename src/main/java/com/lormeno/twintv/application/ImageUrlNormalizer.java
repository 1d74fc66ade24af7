/*
 * Produces disk-cache file names for image URLs for Universal Image Loader. For getImage requests,
 * only the transformation, image id, size and focal-point parameters go into the name. URLs that
 * differ only in other parameters therefore share one cached file. Runs of plus signs are then
 * collapsed.
 */
package com.lormeno.twintv.application;

import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.util.regex.Pattern;

final class ImageUrlNormalizer implements FileNameGenerator {
    private Pattern blankPattern;
    private Pattern plusPattern;

    private ImageUrlNormalizer() {
        this.blankPattern = Pattern.compile("");
        this.plusPattern = Pattern.compile("[+]+");
    }

    ImageUrlNormalizer(byte b) {
        this();
    }

    @Override
    public final String generate(String str) {
        Uri parse = Uri.parse(str);
        if ("getImage".equals(parse.getQueryParameter("ACTION"))) {
            // A missing parameter appears as the text null; for example, a URL without focalY ends
            // in +focalY+null.
            str = "+transformation+" + parse.getQueryParameter("transformation") + "+imageId+" + parse.getQueryParameter("imageId") + "+width+" + parse.getQueryParameter("width") + "+height+" + parse.getQueryParameter("height") + "+focalX+" + parse.getQueryParameter("focalX") + "+focalY+" + parse.getQueryParameter("focalY");
        }
        return this.plusPattern.matcher(this.blankPattern.matcher(str).replaceAll("+")).replaceAll("+").toString();
    }
}
