/*
 * SAX handler that builds an AdaptationDb from the adaptation XML. startDocument creates a fresh
 * result and text buffer, characters appends text, and endElement parses the buffered text for the
 * element that just closed and then empties the buffer. limits_per_score groups collect limit
 * entries (score plus bitrate) and write them as score bitrates when the group closes.
 * limit_per_ids groups collect id and level values and write bitrate, sw_bitrate and hw_bitrate
 * for every id and level pair. Any number that fails to parse sets errorDetected, and getResult
 * then returns null.
 */
package com.drataza.deviceadaptation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class DbXmlHandler extends DefaultHandler {
    /**
     * Holds the last sw_bitrate value; asdBitrate holds the last bitrate value and bitrate holds
     * the last hw_bitrate value, and all are -1 until set within a group or limit.
     */
    int ascBitrate = 0;
    int asdBitrate = 0;
    int bitrate = 0;
    // True while inside a limits_per_score or limit_per_ids group; a hw_bitrate outside a group is the hw fallback
    boolean inALG = false;
    final DeviceAdaptationDbLoader parent;
    AdaptationDb result;
    int score = 0;
    private List scoreBitrateLimits;
    private List scoreValues;
    private boolean errorDetected;
    private List listVersions;
    private StringBuffer acdSB;
    private List listDeviceIds;

    DbXmlHandler(DeviceAdaptationDbLoader parent) {
        this.parent = parent;
        this.errorDetected = false;
        this.scoreBitrateLimits = new ArrayList();
        this.scoreValues = new ArrayList();
        this.listDeviceIds = new ArrayList();
        this.listVersions = new ArrayList();
    }

    /**
     * Returns null if any error was seen during the parse, even if some tables were filled.
     */
    public final AdaptationDb getResult() {
        AdaptationDb configEntries = null;
        if (!this.errorDetected) {
            configEntries = this.result;
        }

        return configEntries;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        String s = new String(ch, start, length);
        // SAX may split an element's text over several calls, so text is appended until endElement
        // resets the buffer.
        this.acdSB.append(s);
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void endElement(String uri, String localName, String simpleName) {
        if (localName.equals("limit")) {
            // A limit whose score or bitrate was never given is still -1 and is skipped.
            if (this.asdBitrate >= 0 && this.score >= 0) {
                this.scoreValues.add(Integer.valueOf(this.score));
                this.scoreBitrateLimits.add(Integer.valueOf(this.asdBitrate));
            }
        } else if (localName.equals("limits_per_score")) {
            int bitrateCount = this.scoreBitrateLimits.size();
            int scoreCount = this.scoreValues.size();
            this.inALG = false;
            if (bitrateCount == scoreCount) {
                // Pairs are written in document order, so a repeated score ends with the later
                // bitrate.
                for (int i = 0; i < bitrateCount; ++i) {
                    int entryScore = ((Integer) this.scoreValues.get(i)).intValue();
                    int entryBitrate = ((Integer) this.scoreBitrateLimits.get(i)).intValue();
                    this.result.putScoreBitrate(entryScore, entryBitrate);
                }
            } else {
                this.errorDetected = true;
            }
        } else if (localName.equals("limit_per_ids")) {
            this.inALG = false;
            Iterator idIterator = this.listDeviceIds.iterator();

            // Writes every id with every level; e.g. ids a and b with levels 29 and 30 and bitrate
            // 4000 give keys a;29, a;30, b;29 and b;30, and with no levels the keys are just a and
            // b.
            while (idIterator.hasNext()) {
                String deviceId = (String) idIterator.next();
                Iterator levelIterator;
                if (this.listVersions.size() > 0) {
                    levelIterator = this.listVersions.iterator();

                    while (levelIterator.hasNext()) {
                        String level = (String) levelIterator.next();
                        // Each table gets an entry only if its value was set inside this group,
                        // since the group start resets all three to -1.
                        if (this.asdBitrate >= 0) {
                            this.result.putDeviceBitrate(deviceId, level, this.asdBitrate);
                        }

                        if (this.ascBitrate >= 0) {
                            this.result.putSwDeviceBitrate(deviceId, level, this.ascBitrate);
                        }

                        if (this.bitrate >= 0) {
                            this.result.putHwDeviceBitrate(deviceId, level, this.bitrate);
                        }
                    }
                } else {
                    if (this.asdBitrate >= 0) {
                        this.result.putDeviceBitrate(deviceId, null, this.asdBitrate);
                    }

                    if (this.ascBitrate >= 0) {
                        this.result.putSwDeviceBitrate(deviceId, null, this.ascBitrate);
                    }

                    if (this.bitrate >= 0) {
                        this.result.putHwDeviceBitrate(deviceId, null, this.bitrate);
                    }
                }
            }
        } else if (localName.equals("score")) {
            String text = this.acdSB.toString().trim();

            try {
                // On a parse failure the previous score stays in place and the whole result is
                // rejected by getResult.
                this.score = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                this.errorDetected = true;
            }
        } else if (localName.equals("fallback_bitrate")) {
            String text = this.acdSB.toString().trim();
            try {
                this.result.setFallbackBitrate(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                this.errorDetected = true;
            }
        } else if (localName.equals("bitrate")) {
            String text = this.acdSB.toString().trim();
            try {
                this.asdBitrate = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                this.errorDetected = true;
            }
        } else if (localName.equals("sw_bitrate")) {
            String text = this.acdSB.toString().trim();
            try {
                this.ascBitrate = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                this.errorDetected = true;
            }
        } else if (localName.equals("hw_bitrate")) {
            String text = this.acdSB.toString().trim();
            try {
                this.bitrate = Integer.parseInt(text);
                if (!this.inALG) {
                    this.result.setHwFallbackBitrate(Integer.parseInt(text));
                }
            } catch (NumberFormatException e) {
                this.errorDetected = true;
            }
        } else if (localName.equals("id")) {
            this.listDeviceIds.add(this.acdSB.toString().trim());
        } else if (localName.equals("level")) {
            this.listVersions.add(this.acdSB.toString().trim());
        }

        // The buffer holds all text since the last closing tag, including whitespace between
        // siblings, which is why each value is trimmed.
        this.acdSB = new StringBuffer();
    }

    @Override
    public final void startDocument() {
        // Each parse starts with no error and a new AdaptationDb.
        this.errorDetected = false;
        this.acdSB = new StringBuffer();
        this.result = new AdaptationDb(this.parent);
    }

    @Override
    public final void startElement(String uri, String localName, String simpleName, Attributes attrs) {
        if (localName.equals("limit")) {
            // Resets the values for each limit so that one entry does not inherit the previous
            // entry's score or bitrate.
            this.ascBitrate = -1;
            this.asdBitrate = -1;
            this.bitrate = -1;
            this.score = -1;
        } else if (localName.equals("limits_per_score") || localName.equals("limit_per_ids")) {
            // Starting a group clears all collected values and lists, so ids, levels and limits
            // never carry over between groups.
            this.ascBitrate = -1;
            this.asdBitrate = -1;
            this.bitrate = -1;
            this.score = -1;
            this.scoreBitrateLimits.clear();
            this.scoreValues.clear();
            this.listDeviceIds.clear();
            this.listVersions.clear();
            this.inALG = true;
        } else if (localName.equals("android_versions")) {
            // Only the levels listed in the latest android_versions element apply to the group.
            this.listVersions.clear();
        } else if (localName.equals("apply_to_ids")) {
            this.listDeviceIds.clear();
        }
    }
}
