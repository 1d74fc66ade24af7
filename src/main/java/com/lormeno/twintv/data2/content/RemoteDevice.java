/*
 * Represents a networked receiver known by address, combining identity, power state and input
 * controls with recording management routed through the first RPC interface of the handler
 * registry. Recording queries read from a RecordingQueue that createRecordingDevice must create
 * first, then sort with one of three comparators sharing this object's sortAscending flag and
 * filter by state and keyword. Disk state changes post popups to the UI thread through the two
 * notifiers, which keep the open popup in the dialog field. merge folds another instance's values
 * into this one, and getVariableValue supplies the device title to message templates.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data.entities.DeviceType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.Marker;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.api.RemoteKey;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.content.input.InputSetting;
import com.lormeno.twintv.data2.content.input.Selection;
import com.lormeno.twintv.data2.content.input.TextInput;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui2.popups.PopupDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public final class RemoteDevice extends Device implements RecordingManager, Marker,
    VariableResolver {

  /**
   * Read by the progress, start time and title comparators on every comparison; queryRecordings
   * sets it before each sort.
   */
  public boolean sortAscending;
  Comparator progressComparator;
  Comparator titleComparator;
  /**
   * Popup last shown by a disk notifier; each notifier dismisses it if still showing and stores
   * its replacement here.
   */
  PopupDialog dialog;
  public Comparator startTimeComparator;
  private RecordingQueue recordingDevice;
  private InetAddress ipAddress;
  private String name;
  private PowerState state;
  private InputSetting playObject;
  private Selection volumeObject;
  private TextInput textInput;
  private boolean pending;
  private long lastKeepAlive;
  private List currentServiceList;

  /**
   * Takes over identity, address, power state, name, model, pending flag and keep-alive; the
   * service list goes into a new ArrayList and the play, volume and text input objects through
   * their own copy constructors. The recording queue and dialog are not carried over, and
   * sortAscending starts false.
   */
  public RemoteDevice(final RemoteDevice model) {
    this.sortAscending = false;
    this.dialog = null;
    this.pending = false;
    // Every constructor builds the three comparators around this instance so they read its
    // sortAscending flag.
    this.progressComparator = new ProgressOrderComparator(this);
    this.startTimeComparator = new StartTimeComparator(this);
    this.titleComparator = new TitleComparator(this);
    this.id = model.id;
    this.registered = model.registered;
    this.deviceType = model.deviceType;
    this.ipAddress = model.ipAddress;
    this.state = model.state;
    this.name = model.name;
    this.model = model.model;
    this.pending = model.pending;
    this.lastKeepAlive = model.lastKeepAlive;
    if (model.currentServiceList != null) {
      this.currentServiceList = new ArrayList(model.currentServiceList);
    }
    if (model.playObject != null) {
      this.playObject = new InputSetting(model.playObject);
    }
    if (model.volumeObject != null) {
      this.volumeObject = new Selection(model.volumeObject);
    }
    if (model.textInput != null) {
      this.textInput = new TextInput(model.textInput);
    }
  }

  public RemoteDevice(final String deviceName, final String deviceId,
      final DeviceType deviceType) {
    this.sortAscending = false;
    this.dialog = null;
    this.pending = false;
    this.progressComparator = new ProgressOrderComparator(this);
    this.startTimeComparator = new StartTimeComparator(this);
    this.titleComparator = new TitleComparator(this);
    this.name = deviceName;
    this.model = deviceName;
    this.id = deviceId;
    this.deviceType = deviceType;
  }

  /**
   * Only address and keep-alive are set here; name, type, state and id stay null until set or
   * merged.
   */
  public RemoteDevice(final InetAddress server, final long lastKeepAlive) {
    this.sortAscending = false;
    this.dialog = null;
    this.pending = false;
    this.progressComparator = new ProgressOrderComparator(this);
    this.startTimeComparator = new StartTimeComparator(this);
    this.titleComparator = new TitleComparator(this);
    this.ipAddress = server;
    this.lastKeepAlive = lastKeepAlive;
  }

  public RemoteDevice(final InetAddress ipAddress, final DeviceType deviceType,
      final PowerState state, final String name, final TextInput textInput,
      final long lastKeepAlive) {
    this.sortAscending = false;
    this.dialog = null;
    this.pending = false;
    this.progressComparator = new ProgressOrderComparator(this);
    this.startTimeComparator = new StartTimeComparator(this);
    this.titleComparator = new TitleComparator(this);
    this.ipAddress = ipAddress;
    this.deviceType = deviceType;
    this.state = state;
    this.name = name;
    // Model, service list, play and volume objects start null, so a later merge can fill play and
    // volume from another instance.
    this.model = null;
    this.currentServiceList = null;
    this.playObject = null;
    this.volumeObject = null;
    this.textInput = textInput;
    this.lastKeepAlive = lastKeepAlive;
  }

  public final InetAddress getIpAddress() {
    return ipAddress;
  }

  public final void setIpAddress(InetAddress ipAddress) {
    this.ipAddress = ipAddress;
  }

  @Override
  public final DeviceType getDeviceType() {
    return deviceType;
  }

  /**
   * A null type keeps the current one; any other string must name a DeviceType constant exactly,
   * or valueOf throws IllegalArgumentException.
   */
  public final void setType(final String type) {
    if (type != null) {
      this.deviceType = DeviceType.valueOf(type);
    }
  }

  public final PowerState getPowerState() {
    return state;
  }

  /**
   * Any state other than off asks the handler to load this device, even when the state did not
   * change.
   */
  public final void setState(final PowerState state) {
    this.state = state;
    if (this.state != PowerState.off) {
      this.loadHandler();
    }
  }

  /**
   * A non-empty name wins; otherwise the host address text is used, and when there is no address
   * the name is returned as it is, null or empty.
   */
  public final String getDisplayName() {
    if ((this.name != null && this.name.length() > 0) || this.ipAddress == null) {
      return this.name;
    }
    return this.ipAddress.getHostAddress();
  }

  public final void setName(final String name) {
    this.name = name;
  }

  /**
   * The model takes precedence; with an empty or null model the display name is used, unless that
   * is null too, in which case the model itself comes back.
   */
  public final String getLabel() {
    if ((this.model != null && this.model.length() > 0) || this.getDisplayName() == null) {
      return this.model;
    }
    return this.getDisplayName();
  }

  public final void setLabel(final String model) {
    this.model = model;
  }

  public final InputSetting getPlayObject() {
    return this.playObject;
  }

  public final void setPlayObject(final InputSetting playObject) {
    this.playObject = playObject;
  }

  public final Selection getVolumeObject() {
    return this.volumeObject;
  }

  public final void setVolumeObject(final Selection volumeObject) {
    this.volumeObject = volumeObject;
  }

  public final TextInput getTextInput() {
    return this.textInput;
  }

  public final boolean isPending() {
    return this.pending;
  }

  /**
   * Sets the pending flag and asks the first RPC interface to load the device; nothing in this
   * class clears the flag again.
   */
  public final void markPending() {
    this.pending = true;
    this.loadHandler();
  }

  public final long getLastKeepAlive() {
    return this.lastKeepAlive;
  }

  public final void setLastKeepAlive(final long lastKeepAlive) {
    this.lastKeepAlive = lastKeepAlive;
  }

  /**
   * Runs under the object lock; a null argument changes nothing. Address and keep-alive are always
   * taken over, name, model, type and service list only when the other's value is non-null, and
   * volume, play and text input only fill gaps.
   */
  public final synchronized void merge(final RemoteDevice remoteDevice) {
    if (remoteDevice != null) {
      // The identity check only skips a redundant assignment; either way ipAddress ends up as the
      // other's value, including null.
      if (this.ipAddress != remoteDevice.ipAddress) {
        this.ipAddress = remoteDevice.ipAddress;
      }
      if (remoteDevice.name != null) {
        this.name = remoteDevice.name;
      }
      if (remoteDevice.model != null) {
        this.model = remoteDevice.model;
      }
      if (remoteDevice.deviceType != null) {
        this.deviceType = remoteDevice.deviceType;
      }
      if (remoteDevice.currentServiceList != null) {
        this.currentServiceList = remoteDevice.currentServiceList;
      }
      if (this.volumeObject == null) {
        this.volumeObject = remoteDevice.volumeObject;
      }
      if (this.playObject == null) {
        this.playObject = remoteDevice.playObject;
      }
      if (this.textInput == null) {
        this.textInput = remoteDevice.textInput;
      } else {
        // An existing text input merges the other's, which is passed even when null.
        this.textInput.mergeFrom(remoteDevice.textInput);
      }
      this.lastKeepAlive = remoteDevice.lastKeepAlive;
    }
  }

  /**
   * Hashes the address alone, giving 31 for a null address; this agrees with equals, since equal
   * devices have equal addresses.
   */
  @Override
  public final int hashCode() {
    int n = 0;
    if (this.ipAddress == null) {
      n = 0;
    } else {
      n = this.ipAddress.hashCode();
    }
    return 31 + n;
  }

  /**
   * Equal means same runtime class and equal addresses; ids are compared only when both addresses
   * are null, so two devices at one address with different ids count as equal.
   */
  @Override
  public final boolean equals(final Object o) {
    boolean b = true;
    if (this != o) {
      if (o == null) {
        b = false;
      } else if (this.getClass() != o.getClass()) {
        b = false;
      } else {
        final RemoteDevice remoteDevice = (RemoteDevice) o;
        if (this.ipAddress == null) {
          if (remoteDevice.ipAddress != null) {
            return false;
          }
        } else if (!this.ipAddress.equals(remoteDevice.ipAddress)) {
          return false;
        }
        if (this.ipAddress == null) {
          if (this.id == null) {
            if (remoteDevice.id != null) {
              b = false;
            }
          } else if (!this.id.equals(remoteDevice.id)) {
            b = false;
          }
        }
      }
    }
    return b;
  }

  /**
   * Loads through the first RPC interface only, and does nothing when the registry has no
   * interface array or its first slot is null.
   */
  private void loadHandler() {
    if (HandlerRegistry.getInstance().getRpcInterfaces() != null
        && HandlerRegistry.getInstance().getRpcInterfaces()[0] != null) {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].load(this);
    }
  }

  @Override
  public final RecordingQueue getRecordingDevice() {
    return this.recordingDevice;
  }

  /**
   * getRecording, getFreeDiskSpace, setDiskState and queryRecordings all dereference the queue, so
   * this must run before any of them.
   */
  public final void createRecordingDevice() {
    this.recordingDevice = new RecordingQueue(RecordingDeviceType.REMOTE);
  }

  @Override
  public final Recording createRecording(final Channel channel, final int startTime,
      final int endTime) {
    // The event id bytes are the literal prefix plus the start time, e.g. start 3600 ends in 3600,
    // so recordings with equal start times share an event id.
    return new Recording(
        new ChannelEvent(
            new Event(("dummy_eventId_" + startTime).getBytes(), channel.getId().getBytes(),
                startTime, endTime, null, -1, 0, null, null), channel, 0L));
  }

  /**
   * A HandlerException is caught and not passed on, as in both remove overloads and stop, so
   * callers get no failure signal.
   */
  public final void addRecording(final Recording recording) {
    try {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].add(this, recording);
    } catch (HandlerException ex) {
    }
  }

  @Override
  public final void remove(final Recording recording) {
    try {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].remove(this, recording);
    } catch (HandlerException ex) {
    }
  }

  @Override
  public final void remove(RecordingSchedule r) {
    try {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].remove(this, r);
    } catch (HandlerException ex) {
    }
  }

  @Override
  public final void stop(final Recording recording) {
    try {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].stop(this, recording);
    } catch (HandlerException ex) {
    }
  }

  @Override
  public final Recording getRecording(final Event event) {
    return this.getRecordingDevice().findRecordingForEvent(event);
  }

  @Override
  public final int getFreeDiskSpace() {
    // The queue's count is what this device reports as free disk space.
    return this.getRecordingDevice().getCount();
  }

  /**
   * A string that names no CapacityLevel counts as Normal for the change check, yet the raw string
   * still goes to setCapacity. Popups appear only on a change: Full shows the hddFull notice and
   * AlmostFull the hddAlmostFull one, each only when the profile provides that message.
   */
  public final void setDiskState(final String capacity) {
    CapacityLevel capacity2 = null;
    try {
      capacity2 = CapacityLevel.valueOf(capacity);
    } catch (IllegalArgumentException ex) {
      capacity2 = CapacityLevel.Normal;
    }
    if (this.getRecordingDevice().getCapacity() != capacity2) {
      this.getRecordingDevice().setCapacity(capacity);
      if (this.getRecordingDevice().getCapacity() == CapacityLevel.Full) {
        final SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(
            NoticeMessage.NM_hddFull, false, this);
        if (systemMessage != null) {
          // Posted to the UI thread because the notifier creates and shows a dialog; this device
          // serves both as dialog holder and as variable source.
          AndroidUtility.getCurrentActivity().runOnUiThread(
              new HddFullNotifier(this, systemMessage, this));
        }
      } else if (this.getRecordingDevice().getCapacity() == CapacityLevel.AlmostFull) {
        final SystemMessage systemMessage2 = SessionData.getInstance().getProfile().getSystemMessage(
            NoticeMessage.NM_hddAlmostFull, false, this);
        if (systemMessage2 != null) {
          AndroidUtility.getCurrentActivity().runOnUiThread(
              new HddAlmostFullNotifier(this, systemMessage2, this));
        }
      }
    }
  }

  @Override
  public final String toString() {
    return "RemoteDeviceHandler [ipAddress=" + this.ipAddress + ", type=" + this.deviceType
        + ", state=" + this.state + ", name=" + this.name + ", currentServiceList="
        + this.currentServiceList + ", playObject=" + this.playObject + ", volumeObject="
        + this.volumeObject + ", textInput=" + this.textInput + ", lastKeepALive="
        + this.lastKeepAlive + "]";
  }

  public final void play(String string) {
    if (HandlerRegistry.getInstance().getRpcInterfaces() != null
        && HandlerRegistry.getInstance().getRpcInterfaces()[0] != null) {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].play(this, string);
    }
  }

  public final void sendKey(RemoteKey key) {
    if (HandlerRegistry.getInstance().getRpcInterfaces() != null
        && HandlerRegistry.getInstance().getRpcInterfaces()[0] != null) {
      HandlerRegistry.getInstance().getRpcInterfaces()[0].sendKey(this, key);
    }
  }

  /**
   * Copies recordings or pending conflicts from the queue according to the path's first segment,
   * sets the sort direction, sorts by title for series queries or by progress otherwise, drops
   * recordings in unrequested progress states and keeps only keyword matches. Removals act on the
   * copy, not on the queue's lists.
   */
  public final List queryRecordings(final ContentReference contentReference) {
    boolean[] enabledStates;
    final String s = (String) contentReference.getQueryParams().get("keywords");
    contentReference.getQueryParams().get("genres");
    ArrayList<Recording> list = new ArrayList<Recording>();
    // Only these two path types fill the list.
    if (contentReference.getPath().getFirst().equals("recordings")) {
      list = new ArrayList<Recording>(this.getRecordingDevice().getRecordings());
    } else if (contentReference.getPath().getFirst().equals("recordingconflicts")) {
      list = new ArrayList<Recording>(this.getRecordingDevice().getPending());
    }
    // Both branches reduce to one rule: descending exactly when sort start equals
    // DESCENDING_NUMERIC, whether or not sort seriesTitle is present; anything else sorts
    // ascending.
    if (contentReference.getQueryParams().get("sort seriesTitle") != null
        && "DESCENDING_NUMERIC"
            .equals((String) contentReference.getQueryParams().get("sort start"))) {
      this.sortAscending = false;
    } else if (contentReference.getQueryParams().get("sort seriesTitle") == null
        && contentReference.getQueryParams().get("sort start") != null
        && ((String) contentReference.getQueryParams().get("sort start"))
            .equals("DESCENDING_NUMERIC")) {
      this.sortAscending = false;
    } else {
      this.sortAscending = true;
    }
    if (contentReference.getQueryParams().get("partOfSeries") != null
        && ((String) contentReference.getQueryParams().get("partOfSeries")).equals("true")) {
      // Keys are the part of each alternative schedule id after its last slash, mapped to that
      // schedule's channel id; id a/b/42 gives key 42, and a later schedule with the same key
      // replaces the earlier entry.
      final HashMap<String, String> duplicates = new HashMap<String, String>();
      for (int i = 0; this.getRecordingDevice().getAlternatives() != null
          && i < this.getRecordingDevice().getAlternatives().size(); ++i) {
        duplicates.put(((RecordingSchedule) this
            .getRecordingDevice()
            .getAlternatives()
            .get(i)).id.substring(
                ((RecordingSchedule) this.getRecordingDevice().getAlternatives().get(i)).id
                    .lastIndexOf("/") + 1,
                ((RecordingSchedule) this.getRecordingDevice().getAlternatives().get(i)).id
                    .length()),
            ((RecordingSchedule) this.getRecordingDevice().getAlternatives().get(i)).channelId);
      }
      // Recordings whose event lacks extra data are dropped; stepping j back after a removal keeps
      // the next element from being skipped.
      for (int j = 0; j < list.size(); ++j) {
        if (!list.get(j).getEvent().hasExtraData()) {
          list.remove(j);
          --j;
        }
      }
      Collections.sort(list, this.titleComparator);
    } else {
      Collections.sort((List<Recording>) list, this.progressComparator);
    }
    // State is a pipe-separated list such as Planned|Completed; the three names match
    // case-insensitively after trimming, All must match exactly, and unknown tokens are ignored. A
    // missing parameter means All, while one with only unknown tokens leaves every flag false and
    // empties the list.
    String param = (String) contentReference.getQueryParams().get("state");
    if (param == null) {
      param = "All";
    }
    final String[] split = param.split("\\|");
    // One flag per RecordingProgress ordinal for the three states named below.
    enabledStates = new boolean[3];
    for (int k = 0; k < split.length; ++k) {
      if ("Planned".equalsIgnoreCase(split[k].trim())) {
        enabledStates[RecordingProgress.Planned.ordinal()] = true;
      } else if ("InProgress".equalsIgnoreCase(split[k].trim())) {
        enabledStates[RecordingProgress.Progress.ordinal()] = true;
      } else if ("Completed".equalsIgnoreCase(split[k].trim())) {
        enabledStates[RecordingProgress.Completed.ordinal()] = true;
      } else if ("All".equals(split[k].trim())) {
        enabledStates[RecordingProgress.Planned.ordinal()] = true;
        enabledStates[RecordingProgress.Progress.ordinal()] = true;
        enabledStates[RecordingProgress.Completed.ordinal()] = true;
      }
    }
    // The removal pass runs only when at least one state is switched off.
    if (!enabledStates[RecordingProgress.Planned.ordinal()]
        || !enabledStates[RecordingProgress.Progress.ordinal()]
        || !enabledStates[RecordingProgress.Completed.ordinal()]) {
      for (int l = 0; l < list.size(); ++l) {
        if (!enabledStates[list.get(l).getProgress().ordinal()]) {
          list.remove(l);
          --l;
        }
      }
    }
    // Keywords match as a case-insensitive substring, quoted so regex characters count literally;
    // a recording stays if its event name, subtitle, title or genre contains them. Name and
    // subtitle must be non-null here, while a null title or genre simply does not match.
    if (s != null) {
      for (int n = 0; n < list.size(); ++n) {
        final Recording recording = list.get(n);
        final String string = "(?i).*" + Pattern.quote(s) + ".*";
        if (!recording.getEvent().getName().matches(string)
            && !recording.getEvent().getSubtitle().matches(string)
            && (recording.getEvent().getTitle() == null || !recording.getEvent().getTitle()
                .matches(string))
            && (recording.getEvent().getGenre() == null || !recording.getEvent().getGenre()
                .matches(string))) {
          list.remove(n);
          --n;
        }
      }
    }
    return list;
  }

  @Override
  public final String getVariableValue(final String s) {
    String label = null;
    if ("DEVICE_TITLE".equals(s)) {
      label = this.getLabel();
    }
    return label;
  }
}
