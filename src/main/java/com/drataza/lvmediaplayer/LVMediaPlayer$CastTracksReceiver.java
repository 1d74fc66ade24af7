/*
 * Receives JSON messages on the cast channel whose namespace is castChannelName and rebuilds the
 * player's cast subtitle and audio track lists for each "tracksloaded" message. Each track object
 * becomes an LVSubtitleTrack or an LVAudioTrack. Its trackID goes into a parallel id list at the
 * same index, so a track and its id are looked up by one position.
 */
package com.drataza.lvmediaplayer;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LVMediaPlayer$CastTracksReceiver implements Cast.MessageReceivedCallback
{
    final LVMediaPlayer player;

    public final String getNamespace()
    {
        return player.castChannelName;
    }

    public final void onMessageReceived(CastDevice castDevice, String namespace, String message)
    {
        try
        {
            JSONObject activity = new JSONObject(message);
            // Other message types are ignored; a missing "type" field throws JSONException and the
            // whole message is skipped.
            if(activity.getString("type").equals("tracksloaded"))
            {
                // All four lists are cleared before parsing, so a JSONException partway through
                // leaves them holding only the tracks read so far.
                player.castSubtitleTracks.clear();
                player.castSubtitleTrackIds.clear();
                player.castAudioTracks.clear();
                player.castAudioTrackIds.clear();
                JSONArray textTracks = activity.getJSONArray("textTracks");
                for(int i = 0; i < textTracks.length(); i++)
                {
                    JSONObject current = textTracks.getJSONObject(i);
                    // Every track name gets a "c " prefix; for example, a track named English is
                    // stored as "c English".
                    String name = "c " + current.getString("name");
                    String language = current.getString("language");
                    // Subtitle format code derived from the codec name
                    int type = 0;
                    // Codec names map to format codes: ttml and stpp give 6, cea608 gives 2, wvtt
                    // gives 3, smpte gives 4 and dvb gives 5. Any other codec keeps 0, and the
                    // matching is case-sensitive.
                    String codec = current.getString("codecs");
                    if(codec.equals("ttml"))
                    {
                        type = 6;
                    }
                    else if(codec.equals("stpp"))
                    {
                        type = 6;
                    }
                    else if(codec.equals("cea608"))
                    {
                        type = 2;
                    }
                    else if(codec.equals("wvtt"))
                    {
                        type = 3;
                    }
                    else if(codec.equals("smpte"))
                    {
                        type = 4;
                    }
                    else if(codec.equals("dvb"))
                    {
                        type = 5;
                    }

                    boolean active = current.getBoolean("enabled");
                    Integer trackId = new Integer(current.getInt("trackID"));
                    LVSubtitleTrack subtitle = new LVSubtitleTrack(name, language, type, active, 0);
                    player.castSubtitleTracks.add(subtitle);
                    // Adding the track and its id together keeps index i of castSubtitleTracks
                    // paired with index i of castSubtitleTrackIds, and the audio loop below keeps
                    // the same pairing.
                    player.castSubtitleTrackIds.add(trackId);
                }
                JSONArray audioTracks = activity.getJSONArray("audioTracks");
                for(int i = 0; i < audioTracks.length(); i++)
                {
                    JSONObject current = audioTracks.getJSONObject(i);
                    String name = "c " + current.getString("name");
                    String language = current.getString("language");
                    boolean active = current.getBoolean("enabled");
                    Integer trackId = new Integer(current.getInt("trackID"));
                    LVAudioTrack audio = new LVAudioTrack(name, language, active, false);
                    player.castAudioTracks.add(audio);
                    player.castAudioTrackIds.add(trackId);
                }
            }
        }
        catch(JSONException e)
        {
        }
    }

    LVMediaPlayer$CastTracksReceiver(LVMediaPlayer player)
    {
        this.player = player;
    }

    LVMediaPlayer$CastTracksReceiver(LVMediaPlayer player, byte unused)
    {
        this(player);
    }
}
