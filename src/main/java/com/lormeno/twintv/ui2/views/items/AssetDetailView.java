/*
 * Shows the detail panel for an Asset item. Each bind sets a one-based position text from the
 * browse path and queues an AssetEntitlementTask, whose result adds the bought icon later;
 * startLoading separately runs a DetailInfoLoadTask. Two static helpers write the info text as
 * styled spans and take the view as a parameter: one renders the loading state and one the full
 * details. getAgeRatingIcons builds the icon row from the asset's flags plus a synchronous
 * entitlement check.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.TaskExecutor;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class AssetDetailView extends DetailedItemView {
    /**
     * Casts the bound media item, so a bound item that is not an Asset makes the cast throw
     * ClassCastException.
     */
    static Asset getAsset(AssetDetailView view) {
        return (Asset) view.getMediaItem();
    }

    // Shows the title followed by a loading message in the info text.
    static void showLoadingInfo(AssetDetailView view, CharSequence title) {
        // Looks up item_info by id on each call; when the layout has no such view the method does
        // nothing.
        TextView infoView = (TextView) view.findViewById(R.id.item_info);
        if (infoView != null) {
            // The title gets two line breaks on each side, so the loading message starts two lines
            // below it.
            SpannableString titleText = new SpannableString("\n\n" + title + "\n\n");
            SpannableString loadingText = new SpannableString(Application.getString(UiString.genLoading));
            ZWTextAppearanceSpan titleSpan;
            ZWTextAppearanceSpan loadingSpan;
            // Without IxletecStyler the spans take the view_detail styles from resources; with it
            // they copy the look of the labelTitleView and labelNormalView templates.
            if (!IxletecStyler.enabled) {
                titleSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_title);
                loadingSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
            } else {
                titleSpan = new ZWTextAppearanceSpan(labelTitleView);
                loadingSpan = new ZWTextAppearanceSpan(labelNormalView);
            }
            titleText.setSpan(titleSpan, 0, titleText.length(), 33);
            loadingText.setSpan(loadingSpan, 0, loadingText.length(), 33);
            infoView.setText(TextUtils.concat(titleText, loadingText));
        }
    }

    // Fills the detail text with the title, descriptions, actors and directors; parts of one character or less are left out.
    static void showDetails(AssetDetailView view, CharSequence title, String description, String details, String actors, String directors) {
        // Uses the infoView field rather than a lookup by id; a null field makes the whole call a
        // no-op.
        if (view.infoView != null) {
            String actorsLabel = Application.getString(UiString.detailActors);
            String directorsLabel = Application.getString(UiString.detailDirectors);
            ZWTextAppearanceSpan titleSpan;
            ZWTextAppearanceSpan actorsLabelSpan;
            ZWTextAppearanceSpan directorsLabelSpan;
            ZWTextAppearanceSpan descriptionSpan;
            ZWTextAppearanceSpan detailsSpan;
            ZWTextAppearanceSpan actorsSpan;
            ZWTextAppearanceSpan directorsSpan;
            if (!IxletecStyler.enabled) {
                titleSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_title);
                actorsLabelSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_label);
                directorsLabelSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_label);
                descriptionSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
                detailsSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
                actorsSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
                directorsSpan = new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_text);
            } else {
                titleSpan = new ZWTextAppearanceSpan(labelTitleView);
                actorsLabelSpan = new ZWTextAppearanceSpan(labelSubtitleView);
                directorsLabelSpan = new ZWTextAppearanceSpan(labelSubtitleView);
                descriptionSpan = new ZWTextAppearanceSpan(labelNormalView);
                detailsSpan = new ZWTextAppearanceSpan(labelNormalView);
                actorsSpan = new ZWTextAppearanceSpan(labelNormalView);
                directorsSpan = new ZWTextAppearanceSpan(labelNormalView);
            }
            // One length test gates each optional part: null, an empty string or a single
            // character such as "-" becomes an empty string, so neither the text nor its trailing
            // blank lines appear.
            boolean hasDescription = description != null && description.length() > 1;
            boolean hasDetails = details != null && details.length() > 1;
            boolean hasActors = actors != null && actors.length() > 1;
            boolean hasDirectors = directors != null && directors.length() > 1;
            // The title is always written; string concatenation turns a null title into the text
            // null.
            SpannableString titleText = new SpannableString(title + "\n\n");
            SpannableString descriptionText = new SpannableString(hasDescription ? description + "\n\n" : "");
            SpannableString detailsText = new SpannableString(hasDetails ? details + "\n\n" : "");
            // Labels are upper-cased and sit on their own line, so with every part present the
            // result reads "Title\n\nDesc\n\nDetails\n\nACTORS\nA, B \n\nDIRECTORS\nC ". Directors
            // come last and end with a space, not a line break.
            SpannableString actorsLabelText = new SpannableString(hasActors ? actorsLabel.toUpperCase() + "\n" : "");
            SpannableString actorsText = new SpannableString(hasActors ? actors + " \n\n" : "");
            SpannableString directorsLabelText = new SpannableString(hasDirectors ? directorsLabel.toUpperCase() + "\n" : "");
            SpannableString directorsText = new SpannableString(hasDirectors ? directors + " " : "");
            // Each part gets one span over its whole length; an omitted part is an empty string
            // with a zero-length span and adds nothing to the output.
            titleText.setSpan(titleSpan, 0, titleText.length(), 33);
            descriptionText.setSpan(descriptionSpan, 0, descriptionText.length(), 33);
            detailsText.setSpan(detailsSpan, 0, detailsText.length(), 33);
            actorsLabelText.setSpan(actorsLabelSpan, 0, actorsLabelText.length(), 33);
            actorsText.setSpan(actorsSpan, 0, actorsText.length(), 33);
            directorsLabelText.setSpan(directorsLabelSpan, 0, directorsLabelText.length(), 33);
            directorsText.setSpan(directorsSpan, 0, directorsText.length(), 33);
            // The concatenation order fixes the on-screen order: title, description, details,
            // actors, directors.
            view.infoView.setText(TextUtils.concat(titleText, descriptionText, detailsText, actorsLabelText, actorsText, directorsLabelText, directorsText));
        }
    }

    public AssetDetailView(Context context, boolean isInfoAvailable) {
        super(context, isInfoAvailable);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void bind(BrowsePath browsePath, Item item) {
        super.bind(browsePath, item);
        // The position is one-based and counted against the filtered children, e.g. index 0 of 12
        // children gives setPositionText(1, 12).
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getFilteredChildren().size());
        // Entitlement is checked asynchronously for the same item, so the bought icon appears only
        // once that task finishes.
        loadEntitlement(item);
    }

    @Override
    public final void bind(BrowsePath browsePath, Item entry, CatalogLevel level) {
        // Same steps as the two-argument bind, with the catalog level also handed to the
        // superclass.
        super.bind(browsePath, entry, level);
        setPositionText(browsePath.getCurrentIndex() + 1, browsePath.getCurrentNode().getFilteredChildren().size());
        loadEntitlement(entry);
    }

    private void loadEntitlement(Item entry) {
        // Keeps the task in slot 0 of the inherited tasks array and queues it on the shared
        // TaskExecutor; its onPostExecute calls setIcons on this view.
        this.tasks[0] = new AssetEntitlementTask(this, entry);
        TaskExecutor.getInstance().enqueue(this.tasks[0]);
    }

    @Override
    protected final void startLoading() {
        // Starts a new DetailInfoLoadTask on each call, with an empty argument array.
        new DetailInfoLoadTask(this).execute(new String[0]);
    }

    @Override
    public final List getAgeRatingIcons() {
        // Starts from the superclass list and appends the asset's icons in the order of the checks
        // below.
        List iconList = super.getAgeRatingIcons();
        Asset asset = (Asset) getMediaItem();
        if (asset != null) {
            // Calls load() before the flag checks so that they read the loaded asset.
            asset.load();
        }
        // The drawables come from the application context's resources, not from this view's
        // context.
        Resources resources = AndroidUtility.getAppContext().getResources();
        if (asset.hasFlag400()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_subtitles));
        }
        if (asset.hasFlag2()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_audio_tracks));
        }
        if (asset.hasFlag20()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_hd));
        }
        if (asset.hasFlag800()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_720));
        }
        if (asset.hasFlag1000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_1080));
        }
        // This is the one flag that adds two icons: widescreen, then 16:9.
        if (asset.hasFlag100()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_widescreen));
            iconList.add(resources.getDrawable(R.drawable.icon_info_16_9));
        }
        if (asset.hasFlag8()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_dolby));
        }
        if (asset.hasFlag10()) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_digital_plus));
        }
        if (asset.hasFlag80000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_eng));
        }
        if (asset.hasFlag200000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_discriminatie));
        }
        if (asset.hasFlag400000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_drugs));
        }
        if (asset.hasFlag40000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_geweld));
        }
        if (asset.hasFlag800000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_groftaalgebruik));
        }
        if (asset.hasFlag100000()) {
            iconList.add(resources.getDrawable(R.drawable.icon_kijkwijzer_seks));
        }
        // Asks the first licensing interface synchronously. AssetEntitlementTask runs the same
        // check in the background, and here too both ok and geoBlocked count as bought.
        EntitlementResult blocked = HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled((Asset) getMediaItem());
        if (blocked == EntitlementResult.ok || blocked == EntitlementResult.geoBlocked) {
            iconList.add(resources.getDrawable(R.drawable.icon_info_video_bought));
        }
        return iconList;
    }

    @Override
    public final void onAttachToGroup(ViewGroup group) {
        super.onAttachToGroup(group);
    }
}
