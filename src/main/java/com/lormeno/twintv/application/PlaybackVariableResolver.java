/*
 * Supplies the values for named variables in playback URL templates, drawn from a fixed channel
 * and event plus the player's mode and current item. Each known name has its own branch; unknown
 * names, or names whose channel or event is null, give an empty string. Event times are in
 * seconds, since the date branches multiply them by 1000 for java.util.Date, and they are
 * formatted in UTC.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.reference.ContentReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A resolver that is able to resolve the values of several variables
 * used for the playback url
 */
final class PlaybackVariableResolver implements VariableResolver {
    final Player player;
    final Channel channel;
    final Event event;

    PlaybackVariableResolver(Player player, Channel channel, Event event) {
        this.player = player;
        this.channel = channel;
        this.event = event;
    }

    @Override
    public final String getVariableValue(String fullName) {
        String var = "";
        if ("CHANNEL.NAME".equals(fullName)) {
            if (null != channel) {
                // Lowercased with the default locale.
                var = channel.getName().toString().toLowerCase();
            }
        } else if ("CHANNEL.EPGID".equals(fullName)) {
            if (channel != null) {
                var = channel.getContentReference().getPath().getSecond();
            }
        } else if ("EVENT".equals(fullName)) {
            // Built by Player.resolveTemplate from a template naming CHANNEL.EPGID and EVENT.ID
            // joined by an underscore.
            var = Player.resolveTemplate(player, channel, event, "$CHANNEL.EPGID$_$EVENT.ID$");
        } else if ("EVENT.ID".equals(fullName)) {
            if (event != null) {
                var = event.getId();
            }
        } else if ("ASSET.ID".equals(fullName)) {
            if (event != null) {
                var = event.getImageData();
            }
        } else if ("CUTV_BASE".equals(fullName)) {
            String config = Settings2.getConfig("cutv.base", null);
            if (config != null) {
                var = config;
            }
        } else if ("EVENT.STARTTIMENANO".equals(fullName)) {
            if (event != null) {
                // Seven zeros are appended as text, so a start of 1600000000 gives
                // 16000000000000000.
                var = event.getStartTime() + "0000000";
            }
        } else if ("EVENT.STARTTIMESECS".equals(fullName)) {
            if (event != null) {
                // Three zeros are appended as text, so 1600000000 becomes 1600000000000.
                var = event.getStartTime() + "000";
            }
        } else if ("EVENT.START".equals(fullName)) {
            if (event != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Gives the UTC calendar date as yyyy-MM-dd, with no time part.
                var = sdf.format(new Date(event.getStartTime() * 1000L));
            }
        } else if ("EVENT.STARTYYYYMMDDTHHMMSSUTC".equals(fullName)) {
            if (event != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                var = sdf.format(new Date(event.getStartTime() * 1000L));
            }
        } else if ("EVENT.ENDTIMENANO".equals(fullName)) {
            if (event != null) {
                var = event.getEndTime() + "0000000";
            }
        } else if ("EVENT.ENDTIMESECS".equals(fullName)) {
            if (event != null) {
                var = event.getEndTime() + "000";
            }
        } else if ("EVENT.ENDYYYYMMDDTHHMMSSUTC".equals(fullName)) {
            if (event != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                var = sdf.format(new Date(event.getEndTime() * 1000L));
            }
        } else if ("CONTENTID.NAGRA".equals(fullName)) {
            String contentId = "";
            // The content id depends on the playback mode. Vod joins the current asset's two
            // extra-info values with an underscore. Radio, live, catch-up and restart use the
            // channel's EPG path id. Any other mode leaves it empty.
            switch (player.playbackMode) {
                case vod:
                    if (player.getCurrentItem() != null) {
                        // In vod mode the current item must be an Asset for this cast.
                        Asset asset = (Asset) player.getCurrentItem();
                        contentId = asset.getExtraInfo() + "_" + asset.getExtraInfo2();
                    }
                    break;
                case radio:
                case tv_live:
                case tv_catchup:
                case tv_restart:
                    if (channel != null) {
                        contentId = channel.getContentReference().getPath().getSecond();
                    }
                    break;
                default:
                    break;
            }

            // The operator id defaults to empty. Operator 12 with content id A_B gives 12_A_B, and
            // with neither configured the result is just an underscore.
            var = Settings2.getConfig("nagra.operatorid", "") + "_" + contentId;
        } else if ("PRIVATESERVERDATA".equals(fullName)) {
            String config = Settings2.getConfig("nagra.contentauthorized", "");
            // Returns early with the configured nagra.contentauthorized text after VariableParser
            // resolves the variables in it using the player.
            return VariableParser.resolveVariables(config, player);
        }
        return var;
    }
}
