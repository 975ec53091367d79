/*
 * Static helpers with no shared state between them. getMapURL and getMapImageUrl build map links
 * from coordinates. getAddressFromLatLng turns a point into one address string through the
 * platform Geocoder. isOwnModel matches a device name against a fixed set of names, and
 * getTTSDelay maps a stored delay index to seconds.
 */
package com.gt.android.BTServiceSBongo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Utils
{
    public static boolean reconnect = false;

    /**
     * Indexes of the four choosable delays as they are stored; getTTSDelay maps each one to its
     * length in seconds.
     */
    private final static int TTS_DELAY_3SECONDS = 0;
    private final static int TTS_DELAY_5SECONDS = 1;
    private final static int TTS_DELAY_7SECONDS = 2;
    private final static int TTS_DELAY_10SECONDS = 3;

    /**
     * A present address is URL-encoded into the query, and the coordinates pin the view at zoom
     * 17. With no address, the coordinates themselves become the query: a null address with 37.5
     * and 127.0 gives q=37.5,127.0&ll=37.5,127.0&z=17. A null Double is written as the text null.
     */
    public static final String getMapURL(String strAddress, Double Latitude, Double Longtitude)
    {

        String strURL;



        final String utf = "utf-8";

        if (strAddress != null)
        {
            try
            {
                strURL = "http://maps.google.com/maps?q=" + URLEncoder.encode(strAddress,  utf) + "&ll=" + Latitude + "," + Longtitude + "&z=17";
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                strURL = "http://maps.google.com/maps?q=" + strAddress + "&ll=" + Latitude + "," + Longtitude + "&z=17";
            }
        }
        else
        {
            strURL =  "http://maps.google.com/maps?q=" + Latitude + "," + Longtitude + "&ll=" + Latitude + "," + Longtitude + "&z=17";
        }

        return strURL;


    }

    /**
     * Centers a roadmap at zoom 16 on the point and puts one marker there. Width and height go
     * into the size parameter unchecked, so 320 and 240 give size=320x240.
     */
    public static String getMapImageUrl(Double latitude, Double longitude, int width, int height)
    {
        String strLocation = latitude + "," + longitude;
        String url = "http://maps.googleapis.com/maps/api/staticmap?&zoom=16"
                + "&size=" + width + "x" + height + "&maptype=roadmap&sensor=true&center="
                + strLocation + "&markers=color:black|" + strLocation;

        return url;
    }

    /**
     * Asks the Geocoder for at most one result, and returns null when the list is empty or an
     * IOException left it null. When the address has lines, the non-null ones are joined with no
     * separator. When it has none (max index below zero), the administrative area, locality,
     * sub-locality, thoroughfare and sub-thoroughfare are joined by single spaces, with each
     * missing part becoming an empty string.
     */
    public static final String getAddressFromLatLng(LatLng latLng, Context context)
    {
        String addressText = null;
        Geocoder geocoder = new Geocoder(context);
        List<Address> list =  null;

        try
        {
            list = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (list != null && list.size() > 0)
        {
            Address address = list.get(0);
            int maxIndex = address.getMaxAddressLineIndex();

            if (maxIndex >= 0)
            {
                for (int i = 0 ; i <= maxIndex ; i++)
                {
                    if (address.getAddressLine(i) != null)
                    {
                        if (addressText != null)
                        {
                            addressText += address.getAddressLine(i);
                        }
                        else
                        {
                            addressText = address.getAddressLine(i);
                        }
                    }
                }

                String Nationality = address.getCountryName();

                if (Nationality != null)
                {
                    // replaceAll reads the country name as a regular expression and removes every
                    // match. trim then drops the whitespace left at either end.
                    addressText = addressText.replaceAll(Nationality, "").trim();
                }
            }
            else
            {
                String bufAdminArea = address.getAdminArea() != null ? address.getAdminArea() : "";
                String bufLocality = address.getLocality() != null ? address.getLocality() : "";
                String bufSubLocality = address.getSubLocality() != null ? address.getSubLocality() : "";
                String bufThoroughfare = address.getThoroughfare() != null ? address.getThoroughfare() : "";
                String bufSubThoroughfare = address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "";
                addressText = bufAdminArea + " " + bufLocality + " " + bufSubLocality + " " + bufThoroughfare + " " + bufSubThoroughfare;
            }
        }

        return addressText;
    }

    /**
     * Returns true only for an exact, case-sensitive match with one of the three names; null gives
     * false.
     */
    public static boolean isOwnModel(String name)
    {
        if (name != null
                && (name.equals("GBH-S700") || name.equals("GBH-S710") || name.equals("Headphone for Vibration Game")))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * An index outside 0 to 3 matches no case and returns 0. For example, 2 (TTS_DELAY_7SECONDS)
     * returns 7.
     */
    public static int getTTSDelay(int deley) {
        int tts_delay = 0;

        switch (deley){
            case TTS_DELAY_3SECONDS:
                tts_delay = 3;
                break;
            case TTS_DELAY_5SECONDS:
                tts_delay = 5;
                break;
            case TTS_DELAY_7SECONDS:
                tts_delay = 7;
                break;
            case TTS_DELAY_10SECONDS:
                tts_delay = 10;
                break;
        }

        return tts_delay;
    }
}
