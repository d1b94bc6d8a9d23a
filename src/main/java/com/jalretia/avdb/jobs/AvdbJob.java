package com.jalretia.avdb.jobs;

import com.jalretia.avdb.client.networking.Downloader;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;
import com.jalretia.avdb.utils.LdapEntryUpdater;
import com.jalretia.avdb.utils.Md5StatesHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main business logic of the app. It does:
 * <ul>
 *   <li> reads the local MD5 states, downloads the state file and reads it again to compare them </li>
 *   <li> if the MD5 of the state file changed, extracts updated, missing and deleted files </li>
 *   <ul>
 *     <li> remove entries from ldap </li>
 *     <li> download the new or changed files </li>
 *     <li> add entries to ldap </li>
 *   </ul>
 * </ul>
 */
public class AvdbJob implements Job {

    private final static Logger logger = LoggerFactory.getLogger(AvdbJob.class);

    private final Md5StatesHandler md5StatesHandler;
    private final Downloader downloader;
    private final LdapEntryUpdater ldapEntryUpdater;
    private final AvdbSchedulerConfig config;

    @Inject
    public AvdbJob(
            Md5StatesHandler md5StatesHandler,
            Downloader downloader,
            LdapEntryUpdater ldapEntryUpdater,
            AvdbSchedulerConfig config) {
        this.md5StatesHandler = md5StatesHandler;
        this.downloader = downloader;
        this.ldapEntryUpdater = ldapEntryUpdater;
        this.config = config;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        logger.info("********************* S T A R T I N G ********************");
        try {
            // The old states must be read before the download, since the job reads the same local
            // file again afterwards to get the new states.
            Map<String, String> oldMd5States = md5StatesHandler.readLocalMd5States();
            md5StatesHandler.downloadMd5StatesFile();
            Map<String, String> newMd5States = md5StatesHandler.readLocalMd5States();
            // An empty new map, from no download or an empty file, is never reported as a change,
            // so nothing is removed, downloaded or added.
            if(md5StatesHandler.isStateFileMd5Changed(oldMd5States, newMd5States)) {
                // These are entries missing from the new states or holding a different MD5. A
                // changed file appears here and again in the downloadable set below, so its LDAP
                // entry is removed and then added back. The state file lists itself, so it is
                // dropped from both sets.
                Map<String, String> oldStates = md5StatesHandler.findStatesDifferences(oldMd5States, newMd5States);
                oldStates.remove(config.getStateFile());
                ldapEntryUpdater.removeStateRefsFromLdap(oldStates);

                Map<String, String> downloadableStates = md5StatesHandler.findStatesDifferences(newMd5States, oldMd5States);
                downloadableStates.remove(config.getStateFile());
                List<String> downloadableList = generateDownloadableList(downloadableStates);

                List<Path> downloaded = downloader.download(downloadableList, config.getVirusDefinitionsFolder());
                // The states file was already replaced by the new one, so a partial download
                // writes the old states back.
                if (downloaded.size() < downloadableList.size()) {
                    // puts the old states back, so that the next run tries this update again
                    md5StatesHandler.writeLocalMd5States(oldMd5States);
                }

                ldapEntryUpdater.addStateRefsToLdap(downloadableStates);
            }
        } catch (Exception e) {
            // Any failure ends the run here. Only the message is logged, and nothing is rethrown
            // to the scheduler.
            logger.error("Unexpected error occurred: {}", e.getMessage());
        }
        logger.info("********************* F I N I S H E D ********************");
    }

    /**
     *
     * The list contains formatted strings in this form:
     * base URL + "/" + virus definition file name.
     *
     * @param downloadableStates set of missing states to be remotely retrieved
     * @return a list of URLs to be retrieved
     */
    private List<String> generateDownloadableList(Map<String, String> downloadableStates) {
        // With base URL "base" and key "daily.cvd" this gives "base/daily.cvd". The order follows
        // the map's key order.
        return downloadableStates.keySet()
                .stream()
                .map(file -> String.format("%s/%s", config.getBaseUrl(), file))
                .collect(Collectors.toUnmodifiableList());
    }



}
