package com.galrotor.management.config;

import com.galrotor.afc.utils.i18n.I18nUtility;

/**
 * The ConfigMsgKeys are resource bundle keys for user-visible messages related
 * to configuration services and tasks. This includes messages for errors
 * relevant to configuration services, startup, and reading/updating the
 * configuration.
 * Loading this class registers the configuration message bundle.
 *
 */
public class ConfigMsgKeys
{
    // ----------------------------------------------------------------
    //   Static members -- message bundle registration
    // ----------------------------------------------------------------

    static {
        // Add the message bundles
        I18nUtility.addMessageBundles("resourcebundles/configMessages");
    }

    // This protected constructor means that this class can never be instantiated
    protected ConfigMsgKeys() {
    }


    // --------------------------------------------------------------------------
    //   Message keys
    // --------------------------------------------------------------------------
    public static final String requiredSettingNotFound = new String("config.required_setting_not_found");
    /**
     * Each key is looked up in the bundle registered by the static block above, so referencing any
     * constant here first loads the class and registers the bundle.
     */
    public static final String onlyOneValueAllowed = new String("config.only_one_value_allowed");
    public static final String fileSettingDoesNotExist = new String("config.file_setting_does_not_exist");
    public static final String errorGettingSetting = new String("config.error_getting_setting");
    public static final String configFileNotFound = new String("config.config_file_not_found");
    public static final String confDirMissing = new String("config.conf_dir_missing");
    public static final String appHomeSettingNotFound = new String("config.app_home_setting_not_found");
    public static final String appHomeDirMissing = new String("config.app_home_dir_missing");
    public static final String incorrectEnvVar = new String("config.incorrect_env_var");
    /**
     * Keys under the "config." prefix cover settings, files, directories and environment variables
     * read at startup.
     */
    public static final String fatalConfigurationError = new String("config.fatal_configuration_error");

    // Bootstrap and HTTP client keys
    public static final String bootstrapUnknownClientType = new String("config.bootstrap.unknown_client_type");
    /**
     * Bootstrap and HTTP client keys use the "config.client.http." prefix so one bundle serves
     * every client message.
     */
    public static final String clientHttpMissingSetting = new String("config.client.http.missing_setting");
    public static final String clientHttpCommunicationError = new String("config.client.http.missing_setting");
    public static final String clientHttpConnectFailureError = new String("config.client.http.connect_failure_error");
    public static final String clientHttpIOError = new String("config.client.http.io_error");
    public static final String clientHttpXmlParseError = new String("config.client.http.xml_parse_error");

    // XML reader and writer keys
    public static final String readerXmlIOError = new String("config.reader.xml.io_error");
    public static final String readerXmlParseError = new String("config.reader.xml.xml_parse_error");
    public static final String writerXmlIOError = new String("config.writer.xml.io_error");

}
