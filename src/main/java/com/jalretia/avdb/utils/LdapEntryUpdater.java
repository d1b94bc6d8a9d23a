package com.jalretia.avdb.utils;

import com.jalretia.avdb.client.processing.CommandExecutor;
import com.jalretia.avdb.injection.config.app.AvdbSchedulerConfig;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LdapEntryUpdater {

    private final static String LDAP_KEY = "carbonioClamAVDatabaseCustomURL";
    /**
     * The placeholders are filled as LDAP_KEY, then the exposed address, then the file name. The
     * "{}" is replaced after formatting, so a "{}" inside the address or file name is replaced as
     * well.
     */
    private final static String LDAP_PROVISIONING_COMMAND =
            // "{}" is replaced with "+" to add the entry or with "-" to remove it
            "/opt/jalretia/bin/zmprov mcf {}%s  %s/%s";

    private final CommandExecutor commandExecutor;
    private final AvdbSchedulerConfig config;

    @Inject
    public LdapEntryUpdater(CommandExecutor commandExecutor, AvdbSchedulerConfig config) {
        this.commandExecutor = commandExecutor;
        this.config = config;
    }

    /**
     *
     * @param stateFiles the states to be removed from ldap
     */
    public void removeStateRefsFromLdap(Map<String, String> stateFiles) {
        // Nothing runs when LDAP updates are disabled or the map is empty.
        if(config.getUpdateLdap()) {
            for (Map.Entry<String, String> entry : stateFiles.entrySet()) {
                removeLdapRef(entry);
            }
        }
    }

    /**
     *
     * @param entry the state to be removed from LDAP
     */
    private void removeLdapRef(Map.Entry<String, String> entry) {
        // Only the file name (the key) goes into the command, and the MD5 value is ignored.
        String removeCommand = String.format(LDAP_PROVISIONING_COMMAND, LDAP_KEY, config.getBaseExposedAddress(), entry.getKey())
                .replace("{}", "-");
        commandExecutor.exec(removeCommand, "Removed entry [{}] from LDAP", "Unable to remove entry [{}] from LDAP. Error code [{}]");
    }

    /**
     *
     * @param stateFiles the states to be added to ldap
     */
    public void addStateRefsToLdap(Map<String, String> stateFiles) {
        if(config.getUpdateLdap()) {
            for (Map.Entry<String, String> entry : stateFiles.entrySet()) {
                addLdapRef(entry);
            }
        }
    }

    /**
     *
     * @param entry the state to be added to LDAP
     */
    private void addLdapRef(Map.Entry<String, String> entry) {
        String addCommand = String.format(LDAP_PROVISIONING_COMMAND, LDAP_KEY, config.getBaseExposedAddress(), entry.getKey())
                .replace("{}", "+");
        commandExecutor.exec(addCommand, "Added entry [{}] to LDAP", "Unable to add entry [{}] to LDAP. Error code [{}]");
    }




}
