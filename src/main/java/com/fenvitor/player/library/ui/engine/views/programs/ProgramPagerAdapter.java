/*
 * Backs the programs list's view pager. It decides how many tabs exist, which list fragment each
 * tab shows and what each tab is titled, using the ProgramsList's attributes, its filtered
 * channels and the station's personal recordings. getCount lays out the pages and records where
 * the downloads and recording tabs landed. getItem and getPageTitle check those indices first,
 * then fall back to the content-type layout. The page count is cached until notifyDataSetChanged
 * clears it, and the first page survives destroyItem until clean is called.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsEnums.ContentType;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;
import java.util.Locale;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {
    private  static final String  TAG = "ProgramPagerAdapter";
    private static final int TRUNCATE_AT = 25;

    /**
     * Counted once in the constructor; the three-tab ALL layout needs both counts above zero.
     */
    private int audioCount;
    private int videoCount;

    private  boolean  hideTab;

    private ContentType contentTypeEnum;
    private boolean showChannelAsTab;
    private String contentType;
    private List<Channel> channels;
    /**
     * Set by getCount; -1 means the tab is absent, so no page position matches it.
     */
    private int downloadsIndex = -1;

    private int recordingIndex = -1;
    private boolean showDownloadsTab;

    private  ProgramsList  programsList;
    /**
     * Cached page count; a non-positive value makes getCount rebuild the layout.
     */
    private  int count = -1;

    private  boolean  allItemsDisposable;

    ProgramPagerAdapter(FragmentManager fm, ProgramsList programsList) {
        super(fm);
        Log.d(TAG, "constructor");

        this.programsList = programsList;
        this.showChannelAsTab =
                programsList.getUIAttributeBooleanValue("show_channel_as_tab", false);
        this.channels = programsList.getChannels();
        this.contentType = programsList.getUIAttributeStringValue("content_type", "all");
        audioCount = ProgramsUtils.filterAudioChannels(channels).size();
        videoCount = ProgramsUtils.filterVideoChannels(channels).size();

        this.hideTab = programsList.getUIAttributeBooleanValue("hide_tabs", false);
        // Runs after showChannelAsTab and contentType are assigned, because retrieveContentType
        // reads both.
        this.contentTypeEnum = retrieveContentType();

        this.showDownloadsTab = programsList.getUIAttributeBooleanValue("show_downloads_tab", true);
    }

    @Override
    public Fragment getItem(int position) {

        /**
         * Special case for downloads indices on the list
         */
        if (position == downloadsIndex) {
            return  ProgramsListFragment.newInstance(programsList, position, "downloaded");
        }

        if (position == recordingIndex) {
            return ProgramsListFragment.newInstance(programsList, position, "personal_recording");
        }

        ProgramsListFragment fragment;

        // In channel-tab mode page 0 uses a separate factory overload and later pages the plain
        // one; page N stands for channels[N-1], as getPageTitle shows.
        if (showChannelAsTab) {
            if (position == 0) {
                fragment = ProgramsListFragment.newInstance(programsList, position, false);
            } else {
                fragment = ProgramsListFragment.newInstance(programsList, position);
            }

        } else {
            // Pages 1 and 2 are the audio and video lists, which getCount only creates in ALL mode
            // when both kinds exist.
            switch (position) {
                case 1:
                    fragment = ProgramsListFragment.newInstance(programsList, position,
                            ContentType.AUDIO);
                    break;
                case 2:
                    fragment = ProgramsListFragment.newInstance(programsList, position,
                            ContentType.VIDEO);
                    break;
                default:
                    fragment = ProgramsListFragment.newInstance(programsList, position);
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {

        // A computed count is always at least 1, so any positive value is a cached layout.
        if (count > 0) {
            return  count;
        }

        count = 1;
        downloadsIndex = -1;

        if (!hideTab) {

            // Example: TAB_CHANNEL with channels A and B gives 3 pages (all, A, B). ALL with both
            // audio and video gives 3. Every other case keeps one page.
            switch(contentTypeEnum) {
                case TAB_CHANNEL:
                    count = channels.size()+1;
                    break;
                case ALL:
                    if (audioCount > 0 && videoCount > 0) {
                        count = 3;
                    }
                    break;
            }
        }

        // extra tab for downloads when it is enabled and there are downloaded items
        if (showDownloadsTab && downloadsPresent()) {
            count++;
            // The extra tab goes last, so its index is count - 1; 3 content pages plus downloads
            // gives downloadsIndex 3.
            downloadsIndex = count - 1;
        }
        Channel localRecording =
                RecordingsManager.getInstance().getRecordingsObservable(programsList.getStationId()).getValue();

        // The recording tab follows any downloads tab; with downloads at 3 it lands at 4.
        if (localRecording.getStreams().size() > 0) {
            count++;
            recordingIndex = count - 1;

        }
        Log.d(TAG, "count="+count);

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = StringsManager.getInstance().getString(R.string.an_all);

        // Special tabs are checked first because they can share a position with a content case,
        // e.g. downloads at 1 in ALL mode when only one media kind exists.
        if (position == downloadsIndex) {
            return StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_title);
        } else if (position == recordingIndex) {
            return StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title);
        }

        switch(contentTypeEnum) {
            case TAB_CHANNEL:
                // Page 0 keeps the "all" title; page N shows channels[N-1]'s name truncated with
                // TRUNCATE_AT.
                if (position > 0) {
                    title = StringUtil.truncateText(channels.get(position-1).getName(), TRUNCATE_AT);
                }
                break;
            case ALL:
                switch (position) {
                    case 1:
                        title = StringsManager.getInstance().getString(R.string.an_audio);
                        break;
                    case 2:
                        title = StringsManager.getInstance().getString(R.string.an_video);
                        break;
                    default:
                        title = StringsManager.getInstance().getString(R.string.an_all);
                        break;
                }
                break;
            case AUDIO:
                title = StringsManager.getInstance().getString(R.string.an_audio);
                break;
            case VIDEO:
                title = StringsManager.getInstance().getString(R.string.an_video);
                break;
        }

        return title;
    }

    private ContentType retrieveContentType() {
        String type = "";
        if (showChannelAsTab) {
            type = ContentType.TAB_CHANNEL.getValue();
        } else{
            type = contentType;
        }
        // The constant name is the upper-cased value, so "tab_channel" becomes TAB_CHANNEL.
        // Locale.ENGLISH keeps this independent of the device locale, and a string with no
        // matching constant makes valueOf throw IllegalArgumentException.
        return ContentType.valueOf(type.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");

        // The cache is cleared before the superclass call so the pager's next getCount sees new
        // downloads or recordings.
        count = -1;
        super.notifyDataSetChanged();
    }

    private boolean downloadsPresent() {
        List<Channel> channels = programsList.getChannels();
        return ProgramsUtils.filterDownloaded(channels).size() > 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Page 0 is kept while the pager is live; clean must run first for it to be released.
        if (position != 0 || allItemsDisposable) {
            super.destroyItem(container, position, object);
        }
    }

    // lets destroyItem dispose the first page as well
    protected void clean() {
        allItemsDisposable = true;
    }
}
