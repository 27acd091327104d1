-- Built-in data of the platform database, as the code's own seed tools make it
-- (DataSourcePopulator.populateDatabase for the applications, the built-in users, the default
-- partition with its global policy, and the Platform roles, group and permissions; Seed for the
-- id counters). Run once after schema.sql, e.g.: mysql -h 127.0.0.1 -u root usm < seed.sql
--
-- The built-in users (platform_admin, asm_admin, demo) have the password "password", stored as
-- the code hashes it (PasswordEncoderImpl: MessageDigest.hash, salted SHA-256), and must change
-- it at the first sign-in (PASSWORD_RESET 1), as DataSourcePopulator.addUser leaves them.

-- Applications (ApplicationEnum): id, name, description, token, display name.
INSERT INTO USM_APPLICATION (APP_ID, APP_NAME, APP_DESC, APP_TOKEN, DISPLAY_NAME) VALUES
(100, 'Manager', 'Platform', 'manager', 'Platform'),
(101, 'Campaign', 'Campaign', 'campaign', 'Campaign'),
(102, 'Plan', 'Plan', 'plan', 'Plan'),
(103, 'Deliver', 'Deliver', 'deliver', 'Deliver'),
(104, 'ACO', 'Optimize', 'aco', 'Optimize'),
(105, 'interact', 'Interact', 'interact', 'Interact'),
(107, 'LeadsContact', 'Leads Contact', 'leadscontact', 'Leads Contact'),
(108, 'Report', 'Report', 'report', 'Report'),
(109, 'Leads', 'Leads', 'leads', 'Leads'),
(110, 'Collaborate', 'Collaborate', 'collaborate', 'Collaborate'),
(111, 'Insight', 'CustomerInsight', 'insight', 'CustomerInsight'),
(112, 'NetInsight', 'NetInsight', 'netinsight', 'NetInsight'),
(113, 'IMS_OD', 'On-demand Suite', 'imsod', 'On-demand Suite'),
(114, 'InteractionHistory', 'Interaction History', 'ih', 'Interaction History'),
(115, 'AttributionModeler', 'Attribution Modeler', 'am', 'Attribution Modeler'),
(116, 'Detect', 'Detect', 'detect', 'Detect'),
(117, 'Coremetrics', 'Coremetrics', 'coremetrics', 'Coremetrics'),
(118, 'SPSS', 'SPSS', 'spss', 'SPSS'),
(119, 'Offer', 'Offer', 'offer', 'Offer'),
(120, 'Journey', 'Journey', 'journey', 'Journey'),
(121, 'Insights', 'Insights', 'insights', 'Insights'),
(122, 'ContentIntegration', 'Content Integration', 'contentintegration', 'Content Integration');

-- Built-in users, in partition1 (ID 1 of USM_ROLE).
INSERT INTO USM_USER (ID, NAME, PASSWORD, FIRST_NAME, LAST_NAME, TITLE, STATUS, PW_EXPIRATION_DATE,
    PW_EXPIRATION_POLICY, FAILED_TRIES, PASSWORD_RESET, PARTITION_ID, SYSTEM_DEFINED, CREATE_DATE,
    CREATE_BY, UPDATE_DATE, UPDATE_BY) VALUES
(1, 'platform_admin', 'ZaaJ5ZqGmTg5k9OwZ9VTu2niu2I1fDXS00PxujeFr/0BBnztjmaj58LyoCT5CLFf', 'Platform', 'Administrator', '', 1, NOW(), 0, 0, 1, 1, 0, NOW(), -1001, NOW(), 0),
(2, 'asm_admin', 'ZaaJ5ZqGmTg5k9OwZ9VTu2niu2I1fDXS00PxujeFr/0BBnztjmaj58LyoCT5CLFf', 'asm', 'admin', '', 1, NOW(), 0, 0, 1, 1, 0, NOW(), -1001, NOW(), 0),
(3, 'demo', 'ZaaJ5ZqGmTg5k9OwZ9VTu2niu2I1fDXS00PxujeFr/0BBnztjmaj58LyoCT5CLFf', 'asm', 'demo', '', 1, NOW(), 0, 0, 1, 1, 0, NOW(), -1001, NOW(), 0);

-- The default partition (type 100, its own partition), its global policy (101), the Platform
-- roles (type 0, application 100) and the high severity accounts group (103).
INSERT INTO USM_ROLE (ID, NAME, DESCRIPTION, DISPLAY_NAME, TYPE, APPLICATION, PARTITION_ID, STATE,
    NODE_PATH, SYSTEM_DEFINED, CREATE_DATE, CREATE_BY, UPDATE_DATE, UPDATE_BY) VALUES
(1, 'partition1', '', 'partition1', 100, -1, 1, 0, NULL, 1, NOW(), 0, NOW(), 0),
(2, 'Global Policy', 'Global Policy', 'Global Policy', 101, -1, 1, 0, 'Campaign', 1, NOW(), 0, NOW(), 0),
(3, 'manager_admin', '', 'AdminRole', 0, 100, 1, 0, 'Platform', 1, NOW(), 0, NOW(), 0),
(4, 'manager_user', '', 'UserRole', 0, 100, 1, 0, 'Platform', 1, NOW(), 0, NOW(), 0),
(5, 'platform_admin', '', 'PlatformAdminRole', 0, 100, 1, 0, 'Platform', 1, NOW(), 0, NOW(), 0),
(6, 'highSeverityAccounts', '', 'High Severity Accounts', 103, -1, 1, 0, NULL, 1, NOW(), 0, NOW(), 0);

-- Everything but the partition inherits from the partition.
INSERT INTO USM_ROLE_ROLE_MAP (ROLE_ID, PARENT_ROLE_ID, CREATE_DATE) VALUES
(2, 1, NOW()), (3, 1, NOW()), (4, 1, NOW()), (5, 1, NOW()), (6, 1, NOW());

-- Platform permissions (category Application, type 1, application 100).
INSERT INTO USM_PERMISSION (ID, NAME, DESCRIPTION, DISPLAY_NAME, CATEGORY, TYPE, APPLICATION,
    OBJECT_NAME, OPERATION_NAME, OBJECT_INSTANCE_CHECK, VALID_MEMBER_ROLE_TYPES, SYSTEM_DEFINED,
    CREATE_DATE, CREATE_BY, UPDATE_DATE, UPDATE_BY) VALUES
(100, 'manager_admin', 'Full Access', 'Administer Users page', 'Application', 1, 100, 'com.galrotor.manager', 'admin', 0, 0, 0, NOW(), 0, NOW(), 0),
(101, 'userAdminViewUi', 'User Administration View UI', 'Access Users page', 'Application', 1, 100, 'com.galrotor.manager', 'userAdminViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6001, 'groupAdminViewUi', 'Group Administration View UI', 'Administer User Groups page', 'Application', 1, 100, 'com.galrotor.manager', 'groupAdminViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6002, 'securityAdminViewUi', 'Security Administration View UI', 'Administer User Roles page', 'Application', 1, 100, 'com.galrotor.manager', 'roleAdminViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6003, 'configManagerViewUi', 'Configuration Manager Administration View UI', 'Administer Configuration page', 'Application', 1, 100, 'com.galrotor.manager', 'configManagerViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6004, 'dataFilteringViewUi', 'Data Filtering View UI', 'Administer Data Filters page', 'Application', 1, 100, 'com.galrotor.manager', 'configManagerViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6005, 'platformAdmin', 'Platform Administration', 'Platform Administration', 'Application', 1, 100, 'com.galrotor.manager', 'platformAdmin', 0, 0, 0, NOW(), 0, NOW(), 0),
(6006, 'schedulerTasksViewUi', 'Scheduler Tasks View UI', 'Administer Scheduled Tasks page', 'Application', 1, 100, 'com.galrotor.manager', 'schedulerTasksViewUi', 0, 0, 0, NOW(), 0, NOW(), 0),
(6007, 'administerDashboards', 'Administer Dashboards', 'Administer Dashboards', 'Application', 1, 100, 'com.galrotor.manager', 'administerDashboards', 0, 0, 0, NOW(), 0, NOW(), 0);

-- manager_user: access to the Users page; manager_admin: every Platform page;
-- platform_admin: the same and Platform Administration.
INSERT INTO USM_ROLE_PERMISSION_MAP (ROLE_ID, PERMISSION_ID, PERMISSION_STATE, CREATE_DATE) VALUES
(4, 101, 1, NOW()),
(3, 100, 1, NOW()), (3, 101, 1, NOW()), (3, 6001, 1, NOW()), (3, 6002, 1, NOW()), (3, 6003, 1, NOW()),
(3, 6004, 1, NOW()), (3, 6006, 1, NOW()), (3, 6007, 1, NOW()),
(5, 6005, 1, NOW()), (5, 101, 1, NOW()), (5, 6001, 1, NOW()), (5, 6002, 1, NOW()), (5, 6003, 1, NOW()),
(5, 6004, 1, NOW()), (5, 6006, 1, NOW()), (5, 6007, 1, NOW());

-- platform_admin: platform_admin, manager_admin, manager_user; asm_admin: manager_admin,
-- manager_user; demo: manager_user.
INSERT INTO USM_USER_ROLE_MAP (USER_ID, ROLE_ID, CREATE_DATE) VALUES
(1, 5, NOW()), (1, 3, NOW()), (1, 4, NOW()),
(2, 3, NOW()), (2, 4, NOW()),
(3, 4, NOW());

-- The configuration tree (the "Affinium|..." settings the code reads, with their defaults): the rows
-- that ConfigurationManager.importFromXmlFile makes of platform-home/conf/Manager_config.xml (the
-- file DataSourcePopulator.populateConfig imports), one table for all element kinds (ELEMENT_TYPE:
-- 1 suite, 2 application, 3 category, 5 string, 11 drop-down, 12 radio, 15 integer), kept as a
-- nested set (NS_LEFT/NS_RIGHT, thread 1); CONFIGURATION_ORDER numbers the properties, the
-- categories and the applications of a parent each from 1, as the import does.
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(1, 1, 'Affinium', NULL, 0, 0, 0, 0, 1, 0, 0, 'Affinium', NULL, 'Affinium', 1, 174, 1, 0, NOW()),
(2, 3, 'suite', 1, 1, 0, 0, 0, 1, 0, 0, 'General', NULL, 'Affinium', 2, 127, 1, 0, NOW()),
(3, 5, 'companyName', 2, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 3, 4, 1, 0, NOW()),
(4, 5, 'domainName', 2, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 5, 6, 1, 0, NOW()),
(5, 11, 'isclustered', 2, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 7, 8, 1, 0, NOW()),
(6, 11, 'disablePageTagging', 2, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 9, 10, 1, 0, NOW()),
(7, 11, 'regionSetting', 2, 5, 0, 0, 0, 1, 1, 0, NULL, 40, 'Affinium', 11, 12, 1, 0, NOW()),
(8, 3, 'security', 2, 1, 0, 0, 0, 1, 0, 0, 'Security', NULL, 'Affinium', 13, 84, 1, 0, NOW()),
(9, 11, 'currentLoginMode', 8, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 14, 15, 1, 0, NOW()),
(10, 3, 'loginModes', 8, 1, 0, 0, 0, 1, 0, 0, 'Login method details', NULL, 'Affinium', 16, 75, 1, 0, NOW()),
(11, 3, 'asmPartitionLogin', 10, 1, 0, 0, 0, 1, 0, 0, 'Platform', NULL, 'Affinium', 17, 18, 1, 0, NOW()),
(12, 3, 'LDAPPartitionLogin', 10, 2, 0, 0, 0, 1, 0, 0, 'LDAP', NULL, 'Affinium', 19, 44, 1, 0, NOW()),
(13, 5, 'unica.ldap.server', 12, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 20, 21, 1, 0, NOW()),
(14, 15, 'unica.ldap.port', 12, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 22, 23, 1, 0, NOW()),
(15, 5, 'unica.ldap.basedn', 12, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 24, 25, 1, 0, NOW()),
(16, 5, 'unica.ldap.userSearchFilter', 12, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 26, 27, 1, 0, NOW()),
(17, 5, 'unica.ldap.initialContextFactory', 12, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 28, 29, 1, 0, NOW()),
(18, 5, 'unica.ldap.adminDN', 12, 6, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 30, 31, 1, 0, NOW()),
(19, 5, 'unica.ldap.AMSLdapUser', 12, 7, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 32, 33, 1, 0, NOW()),
(20, 5, 'unica.ldap.datasource', 12, 8, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 34, 35, 1, 0, NOW()),
(21, 11, 'unica.ldap.forceSSLLogin', 12, 9, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 36, 37, 1, 0, NOW()),
(22, 11, 'unica.ldap.useAsmBindCreds', 12, 10, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 38, 39, 1, 0, NOW()),
(23, 11, 'unica.ldap.useAdminAnonBind', 12, 11, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 40, 41, 1, 0, NOW()),
(24, 11, 'unica.ldap.useSSLBind', 12, 12, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 42, 43, 1, 0, NOW()),
(25, 3, 'windowsIntegratedPartitionLogin', 10, 3, 0, 0, 0, 1, 0, 0, 'Windows integrated login', NULL, 'Affinium', 45, 56, 1, 0, NOW()),
(26, 5, 'jcifs.smb.client.domain', 25, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 46, 47, 1, 0, NOW()),
(27, 5, 'jcifs.http.domainController', 25, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 48, 49, 1, 0, NOW()),
(28, 5, 'jcifs.netbios.wins', 25, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 50, 51, 1, 0, NOW()),
(29, 11, 'stripDomain', 25, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 52, 53, 1, 0, NOW()),
(30, 11, 'retryOnAuthFailure', 25, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 54, 55, 1, 0, NOW()),
(31, 3, 'siteMinderPartitionLogin', 10, 4, 0, 0, 0, 1, 0, 0, 'Web access control', NULL, 'Affinium', 57, 66, 1, 0, NOW()),
(32, 5, 'unica.sm.usernamepattern', 31, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 58, 59, 1, 0, NOW()),
(33, 5, 'unica.sm.headervariable', 31, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 60, 61, 1, 0, NOW()),
(34, 5, 'unica.sm.additionalHeaderVariables', 31, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 62, 63, 1, 0, NOW()),
(35, 5, 'unica.sm.logouturl', 31, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 64, 65, 1, 0, NOW()),
(36, 3, 'tamPartitionLogin', 10, 5, 0, 0, 0, 1, 0, 0, 'Access manager', NULL, 'Affinium', 67, 70, 1, 0, NOW()),
(37, 5, 'unica.tam.logouturl', 36, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 68, 69, 1, 0, NOW()),
(38, 3, 'SAMLLogin', 10, 6, 0, 0, 0, 1, 0, 0, 'SAML', NULL, 'Affinium', 71, 72, 1, 0, NOW()),
(39, 3, 'OpenIdConnectLogin', 10, 7, 0, 0, 0, 1, 0, 0, 'OpenID Connect', NULL, 'Affinium', 73, 74, 1, 0, NOW()),
(40, 3, 'federatedAuthentication', 8, 2, 0, 0, 0, 1, 0, 0, 'Federated authentication', NULL, 'Affinium', 76, 79, 1, 0, NOW()),
(41, 11, 'federatedLogin', 40, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 77, 78, 1, 0, NOW()),
(42, 3, 'JWTAuthentication', 8, 3, 0, 0, 0, 1, 0, 0, 'JWT authentication', NULL, 'Affinium', 80, 83, 1, 0, NOW()),
(43, 11, 'JWTAuthenticationEnabled', 42, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 81, 82, 1, 0, NOW()),
(44, 3, 'scheduler', 2, 2, 0, 0, 0, 1, 0, 0, 'Scheduler', NULL, 'Affinium', 85, 96, 1, 0, NOW()),
(45, 12, 'enableScheduler', 44, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 86, 87, 1, 0, NOW()),
(46, 15, 'clientPollingInterval', 44, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 88, 89, 1, 0, NOW()),
(47, 15, 'clientInitializationDelay', 44, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 90, 91, 1, 0, NOW()),
(48, 15, 'maxUnknowns', 44, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 92, 93, 1, 0, NOW()),
(49, 3, 'taskRegistrations', 44, 1, 0, 0, 0, 1, 0, 0, 'Scheduler registrations', NULL, 'Affinium', 94, 95, 1, 0, NOW()),
(50, 3, 'notifications', 2, 3, 0, 0, 0, 1, 0, 0, 'Notifications', NULL, 'Affinium', 97, 122, 1, 0, NOW()),
(51, 15, 'expiry', 50, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 98, 99, 1, 0, NOW()),
(52, 15, 'emailFrequency', 50, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 100, 101, 1, 0, NOW()),
(53, 15, 'retryCountForFailedEmails', 50, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 102, 103, 1, 0, NOW()),
(54, 3, 'emailSettings', 50, 1, 0, 0, 0, 1, 0, 0, 'E-mail settings', NULL, 'Affinium', 104, 121, 1, 0, NOW()),
(55, 11, 'emailEnabled', 54, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 105, 106, 1, 0, NOW()),
(56, 5, 'emailServerHost', 54, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 107, 108, 1, 0, NOW()),
(57, 15, 'portForEmailServer', 54, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 109, 110, 1, 0, NOW()),
(58, 5, 'emailProtocol', 54, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 111, 112, 1, 0, NOW()),
(59, 5, 'fromAddressForEmails', 54, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 113, 114, 1, 0, NOW()),
(60, 11, 'useAuthentication', 54, 6, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 115, 116, 1, 0, NOW()),
(61, 5, 'ASMUserForEmailAccount', 54, 7, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 117, 118, 1, 0, NOW()),
(62, 5, 'ASMDataSourceForEmailAccount', 54, 8, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 119, 120, 1, 0, NOW()),
(63, 3, 'securityAudit', 2, 4, 0, 0, 0, 1, 0, 0, 'Audit events', NULL, 'Affinium', 123, 126, 1, 0, NOW()),
(64, 11, 'isGlobalAuditEnabled', 63, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 124, 125, 1, 0, NOW()),
(65, 2, 'Manager', 1, 1, 0, 0, 0, 1, 0, 0, 'Platform', NULL, 'Affinium', 128, 173, 1, 0, NOW()),
(66, 3, 'navigation', 65, 1, 0, 0, 0, 1, 0, 0, 'Navigation', NULL, 'Affinium', 129, 132, 1, 0, NOW()),
(67, 5, 'serverURL', 66, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 130, 131, 1, 0, NOW()),
(68, 3, 'about', 65, 2, 0, 0, 0, 1, 0, 0, 'About', NULL, 'Affinium', 133, 136, 1, 0, NOW()),
(69, 5, 'releaseNumber', 68, 1, 0, 1, 0, 1, 0, 0, NULL, 40, 'Affinium', 134, 135, 1, 0, NOW()),
(70, 3, 'miscellaneous', 65, 3, 0, 0, 0, 1, 0, 0, 'Miscellaneous', NULL, 'Affinium', 137, 146, 1, 0, NOW()),
(71, 5, 'defaultLocale', 70, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 138, 139, 1, 0, NOW()),
(72, 15, 'tokenLifetime', 70, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 140, 141, 1, 0, NOW()),
(73, 5, 'charsetEncoding', 70, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 142, 143, 1, 0, NOW()),
(74, 11, 'deactivateaccount', 70, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 144, 145, 1, 0, NOW()),
(75, 3, 'password', 65, 4, 0, 0, 0, 1, 0, 0, 'Password settings', NULL, 'Affinium', 147, 172, 1, 0, NOW()),
(76, 15, 'passwordMaximumFailedAttempts', 75, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 148, 149, 1, 0, NOW()),
(77, 15, 'passwordHistoryCount', 75, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 150, 151, 1, 0, NOW()),
(78, 15, 'passwordValidityInDays', 75, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 152, 153, 1, 0, NOW()),
(79, 15, 'passwordMinimumLength', 75, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 154, 155, 1, 0, NOW()),
(80, 15, 'passwordMaximumLength', 75, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 156, 157, 1, 0, NOW()),
(81, 15, 'passwordMinimumLowercase', 75, 6, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 158, 159, 1, 0, NOW()),
(82, 15, 'passwordMinimumUppercase', 75, 7, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 160, 161, 1, 0, NOW()),
(83, 15, 'passwordMinimumSpecial', 75, 8, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 162, 163, 1, 0, NOW()),
(84, 15, 'passwordMinimumLetters', 75, 9, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 164, 165, 1, 0, NOW()),
(85, 15, 'passwordMinimumDigits', 75, 10, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 166, 167, 1, 0, NOW()),
(86, 11, 'passwordBlankAllowed', 75, 11, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 168, 169, 1, 0, NOW()),
(87, 11, 'passwordSameAsLoginAllowed', 75, 12, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 170, 171, 1, 0, NOW());

-- Values of the properties: one row (order 0) for a single-valued property; for a drop-down or
-- radio property one row per choice (order 1, 2, ...), the chosen one SELECTED.
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(3, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(4, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(5, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(5, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(6, 1, 0, 0, 1, 1, 'true', NULL, 'Affinium', 0),
(6, 2, 0, 0, 1, 0, 'false', NULL, 'Affinium', 0),
(7, 1, 0, 0, 1, 1, 'en_US', NULL, 'Affinium', 0),
(7, 2, 0, 0, 1, 0, 'de_DE', NULL, 'Affinium', 0),
(7, 3, 0, 0, 1, 0, 'es_ES', NULL, 'Affinium', 0),
(7, 4, 0, 0, 1, 0, 'fr_FR', NULL, 'Affinium', 0),
(7, 5, 0, 0, 1, 0, 'it_IT', NULL, 'Affinium', 0),
(7, 6, 0, 0, 1, 0, 'ja_JP', NULL, 'Affinium', 0),
(7, 7, 0, 0, 1, 0, 'ko_KR', NULL, 'Affinium', 0),
(7, 8, 0, 0, 1, 0, 'pt_BR', NULL, 'Affinium', 0),
(7, 9, 0, 0, 1, 0, 'ru_RU', NULL, 'Affinium', 0),
(7, 10, 0, 0, 1, 0, 'zh_CN', NULL, 'Affinium', 0),
(7, 11, 0, 0, 1, 0, 'zh_TW', NULL, 'Affinium', 0),
(9, 1, 0, 0, 1, 1, 'asmPartitionLogin', NULL, 'Affinium', 0),
(9, 2, 0, 0, 1, 0, 'LDAPPartitionLogin', NULL, 'Affinium', 0),
(9, 3, 0, 0, 1, 0, 'windowsIntegratedPartitionLogin', NULL, 'Affinium', 0),
(9, 4, 0, 0, 1, 0, 'siteMinderPartitionLogin', NULL, 'Affinium', 0),
(9, 5, 0, 0, 1, 0, 'tamPartitionLogin', NULL, 'Affinium', 0),
(9, 6, 0, 0, 1, 0, 'SAMLLogin', NULL, 'Affinium', 0),
(9, 7, 0, 0, 1, 0, 'OpenIdConnectLogin', NULL, 'Affinium', 0),
(13, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(14, 0, 0, 0, 1, 0, NULL, 389, 'Affinium', 0),
(15, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(16, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(17, 0, 0, 0, 1, 0, 'com.sun.jndi.ldap.LdapCtxFactory', NULL, 'Affinium', 0),
(18, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(19, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(20, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(21, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(21, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(22, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(22, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(23, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(23, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(24, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(24, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(26, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(27, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(28, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(29, 1, 0, 0, 1, 1, 'true', NULL, 'Affinium', 0),
(29, 2, 0, 0, 1, 0, 'false', NULL, 'Affinium', 0),
(30, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(30, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(32, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(33, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(34, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(35, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(37, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(41, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(41, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(43, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(43, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(45, 1, 0, 0, 1, 1, 'true', NULL, 'Affinium', 0),
(45, 2, 0, 0, 1, 0, 'false', NULL, 'Affinium', 0),
(46, 0, 0, 0, 1, 0, NULL, 10000, 'Affinium', 0),
(47, 0, 0, 0, 1, 0, NULL, 10000, 'Affinium', 0),
(48, 0, 0, 0, 1, 0, NULL, 7, 'Affinium', 0),
(51, 0, 0, 0, 1, 0, NULL, 30, 'Affinium', 0),
(52, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(53, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(55, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(55, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(56, 0, 0, 0, 1, 0, 'localhost', NULL, 'Affinium', 0),
(57, 0, 0, 0, 1, 0, NULL, 25, 'Affinium', 0),
(58, 0, 0, 0, 1, 0, 'smtp', NULL, 'Affinium', 0),
(59, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(60, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(60, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(61, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(62, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(64, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(64, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(67, 0, 0, 0, 1, 0, 'http://localhost:8080/unica', NULL, 'Affinium', 0),
(69, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(71, 0, 0, 0, 1, 0, 'en_US', NULL, 'Affinium', 0),
(72, 0, 0, 0, 1, 0, NULL, 15, 'Affinium', 0),
(73, 0, 0, 0, 1, 0, 'UTF-8', NULL, 'Affinium', 0),
(74, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(74, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0),
(76, 0, 0, 0, 1, 0, NULL, 3, 'Affinium', 0),
(77, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(78, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(79, 0, 0, 0, 1, 0, NULL, 4, 'Affinium', 0),
(80, 0, 0, 0, 1, 0, NULL, 32, 'Affinium', 0),
(81, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(82, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(83, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(84, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(85, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(86, 1, 0, 0, 1, 1, 'true', NULL, 'Affinium', 0),
(86, 2, 0, 0, 1, 0, 'false', NULL, 'Affinium', 0),
(87, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(87, 2, 0, 0, 1, 1, 'false', NULL, 'Affinium', 0);

-- Personalizable object types (resourcebundles/com/unica/personalization/PersonalizableObjectType
-- .properties), as DataSourcePopulator.populateObjectTypes stores them.
INSERT INTO USM_OBJ_TYPE (APP, NAME, DESCRIPTION, CREATE_DATE, UPDATE_DATE) VALUES
(100, 'Timezone', 'Time zone of the user', NOW(), NOW()),
(100, 'RecentMenu', 'Recently used menu items', NOW(), NOW()),
(100, 'AuditReportParameters', 'Audit report parameters', NOW(), NOW()),
(100, 'Alert', 'Read status of alerts', NOW(), NOW());

-- Id counters of the command-line tools (Seed, RunSqlCommand) and of the request API (new objects):
-- the highest id in use.
INSERT INTO usm_id_table (table_name, table_key, max_id) VALUES
('usm_user', 'user_id', 3),
('usm_application', 'app_id', 122),
('usm_function', 'func_id', 0),
('usm_object_type', 'objtype_id', 0),
('usm_object', 'obj_id', 0);

-- JWT and API security, as in platform-home/conf/Manager_config.xml: JWTAuthenticationEnabled
-- is a check box (type 10: one value 'true', checked when SELECTED), JWTURL the key server that
-- KeyServiceImpl asks for the public keys; the category apiSecurity that APISecurityFilter reads
-- (check boxes apiSessionBased, apiOneTimeToken; under apiSecurity|manager one category per API of
-- /api/manager with apiUri, apiBlocked, apiSecured, apiProtected) goes last under suite|security.
-- The nested set is opened for the new elements first.
UPDATE USM_CONFIGURATION SET ELEMENT_TYPE = 10 WHERE ID = 43;
DELETE FROM USM_CONFIGURATION_VALUES WHERE CONFIGURATION_ID = 43;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 2 WHERE NS_LEFT >= 83;
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 2 WHERE NS_RIGHT >= 83;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 48 WHERE NS_LEFT >= 86;
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 48 WHERE NS_RIGHT >= 86;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(88, 5, 'JWTURL', 42, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 83, 84, 1, 0, NOW()),
(89, 3, 'apiSecurity', 8, 4, 0, 0, 0, 1, 0, 0, 'API security', NULL, 'Affinium', 86, 133, 1, 0, NOW()),
(90, 10, 'apiSessionBased', 89, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 87, 88, 1, 0, NOW()),
(91, 10, 'apiOneTimeToken', 89, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 89, 90, 1, 0, NOW()),
(92, 3, 'manager', 89, 1, 0, 0, 0, 1, 0, 0, 'Platform', NULL, 'Affinium', 91, 132, 1, 0, NOW()),
(93, 3, 'login', 92, 1, 0, 0, 0, 1, 0, 0, 'Login', NULL, 'Affinium', 92, 101, 1, 0, NOW()),
(94, 5, 'apiUri', 93, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 93, 94, 1, 0, NOW()),
(95, 10, 'apiBlocked', 93, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 95, 96, 1, 0, NOW()),
(96, 10, 'apiSecured', 93, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 97, 98, 1, 0, NOW()),
(97, 10, 'apiProtected', 93, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 99, 100, 1, 0, NOW()),
(98, 3, 'v1Login', 92, 2, 0, 0, 0, 1, 0, 0, 'Login and authorization', NULL, 'Affinium', 102, 111, 1, 0, NOW()),
(99, 5, 'apiUri', 98, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 103, 104, 1, 0, NOW()),
(100, 10, 'apiBlocked', 98, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 105, 106, 1, 0, NOW()),
(101, 10, 'apiSecured', 98, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 107, 108, 1, 0, NOW()),
(102, 10, 'apiProtected', 98, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 109, 110, 1, 0, NOW()),
(103, 3, 'appAuthDetails', 92, 3, 0, 0, 0, 1, 0, 0, 'Application client details', NULL, 'Affinium', 112, 121, 1, 0, NOW()),
(104, 5, 'apiUri', 103, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 113, 114, 1, 0, NOW()),
(105, 10, 'apiBlocked', 103, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 115, 116, 1, 0, NOW()),
(106, 10, 'apiSecured', 103, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 117, 118, 1, 0, NOW()),
(107, 10, 'apiProtected', 103, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 119, 120, 1, 0, NOW()),
(108, 3, 'allApis', 92, 4, 0, 0, 0, 1, 0, 0, 'All APIs', NULL, 'Affinium', 122, 131, 1, 0, NOW()),
(109, 5, 'apiUri', 108, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 123, 124, 1, 0, NOW()),
(110, 10, 'apiBlocked', 108, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 125, 126, 1, 0, NOW()),
(111, 10, 'apiSecured', 108, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 127, 128, 1, 0, NOW()),
(112, 10, 'apiProtected', 108, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', 129, 130, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(43, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(88, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(90, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(91, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(94, 0, 0, 0, 1, 0, '/authentication/login', NULL, 'Affinium', 0),
(95, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(96, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(97, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(99, 0, 0, 0, 1, 0, '/authentication/v1/login', NULL, 'Affinium', 0),
(100, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(101, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(102, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(104, 0, 0, 0, 1, 0, '/authentication/appauthdetails', NULL, 'Affinium', 0),
(105, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(106, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(107, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(109, 0, 0, 0, 1, 0, '/*', NULL, 'Affinium', 0),
(110, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(111, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(112, 1, 0, 0, 1, 1, 'true', NULL, 'Affinium', 0);

-- SAML sign-in (currentLoginMode SAMLLogin): the settings under
-- Affinium|suite|security|loginModes|SAMLLogin that SAMLUtil, SAMLResponse and the licence filter
-- read, as in platform-home/conf/Manager_config.xml. They point at the identity provider stand-in
-- (stubs/com/galrotor/stubs/saml/SamlIdentityProvider.java) on localhost:8480, whose metadata and
-- signing certificate ship in platform-home/conf/saml; the checks of signature, certificate and
-- assertion validity are on (assertionAttributes). The new rows go into the nested set under
-- SAMLLogin: the set is opened by 2 per row after SAMLLogin's left edge.
SET @saml = (SELECT ID FROM USM_CONFIGURATION WHERE INTERNAL_NAME = 'SAMLLogin' AND NS_THREAD = 1);
SET @samlRight = (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = @saml);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 26 WHERE NS_THREAD = 1 AND NS_RIGHT >= @samlRight;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 26 WHERE NS_THREAD = 1 AND NS_LEFT > @samlRight;
INSERT INTO USM_CONFIGURATION (ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(5, 'idpServerLoginURL', @saml, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight, @samlRight + 1, 1, 0, NOW()),
(5, 'destinationURL', @saml, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 2, @samlRight + 3, 1, 0, NOW()),
(5, 'consumerServiceURL', @saml, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 4, @samlRight + 5, 1, 0, NOW()),
(5, 'applicationID', @saml, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 6, @samlRight + 7, 1, 0, NOW()),
(5, 'spNameQualifier', @saml, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 8, @samlRight + 9, 1, 0, NOW()),
(5, 'metadataPath', @saml, 6, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 10, @samlRight + 11, 1, 0, NOW()),
(5, 'entityId', @saml, 7, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 12, @samlRight + 13, 1, 0, NOW()),
(5, 'assertionAttributes', @saml, 8, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 14, @samlRight + 15, 1, 0, NOW()),
(5, 'ssoErrorPageURL', @saml, 9, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 16, @samlRight + 17, 1, 0, NOW()),
(5, 'idpServerLogoutURL', @saml, 10, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 18, @samlRight + 19, 1, 0, NOW()),
(10, 'createUserOnTheFly', @saml, 11, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 20, @samlRight + 21, 1, 0, NOW()),
(10, 'redirecttoSSO', @saml, 12, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 22, @samlRight + 23, 1, 0, NOW()),
(10, 'processEncryptedResponse', @saml, 13, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @samlRight + 24, @samlRight + 25, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION)
SELECT c.ID, v.VALUE_ORDER, 0, 0, 1, v.SELECTED, v.STRING_VALUE, NULL, 'Affinium', 0
FROM USM_CONFIGURATION c JOIN (
    SELECT 'idpServerLoginURL' AS NAME, 0 AS VALUE_ORDER, 0 AS SELECTED, 'http://localhost:8480/idp/sso' AS STRING_VALUE
    UNION ALL SELECT 'destinationURL', 0, 0, 'http://localhost:8480/idp/sso'
    UNION ALL SELECT 'consumerServiceURL', 0, 0, 'http://localhost:8080/unica/jsp/index.jsp'
    UNION ALL SELECT 'applicationID', 0, 0, 'http://localhost:8080/unica'
    UNION ALL SELECT 'spNameQualifier', 0, 0, 'http://localhost:8080/unica'
    UNION ALL SELECT 'metadataPath', 0, 0, 'platform-home/conf/saml/idp-metadata.xml'
    UNION ALL SELECT 'entityId', 0, 0, 'http://localhost:8480/idp'
    UNION ALL SELECT 'assertionAttributes', 0, 0, 'validateSignature=true;validateCertificate=true;validateAssertion=true;omit-xml-declaration=yes'
    UNION ALL SELECT 'ssoErrorPageURL', 0, 0, 'http://localhost:8080/unica/jsp/ssoErrorPage.jsp'
    UNION ALL SELECT 'idpServerLogoutURL', 0, 0, ''
    UNION ALL SELECT 'createUserOnTheFly', 1, 0, 'true'
    UNION ALL SELECT 'createUserOnTheFly', 2, 1, 'false'
    UNION ALL SELECT 'redirecttoSSO', 1, 0, 'true'
    UNION ALL SELECT 'redirecttoSSO', 2, 1, 'false'
    UNION ALL SELECT 'processEncryptedResponse', 1, 0, 'true'
    UNION ALL SELECT 'processEncryptedResponse', 2, 1, 'false'
) v ON v.NAME = c.INTERNAL_NAME
WHERE c.PARENT_ID = @saml;

-- OpenID Connect and federated sign-in, as in platform-home/conf/Manager_config.xml.
-- The login mode's dropdown value is OpenIdConnect, the name the code compares
-- (SuiteSecurityManager.OPEN_ID_CONNECT_AUTHENTICATION); its settings stay in the category
-- loginModes|OpenIdConnectLogin. They point at the OpenID provider stand-in
-- (stubs/com/galrotor/stubs/oidc/OpenIdProvider.java) on localhost:8481; the federated settings
-- point at the federated IdP stand-in (stubs/com/galrotor/stubs/federated/FederatedIdentityProvider.java)
-- on localhost:8482 and sign with the client key of platform-home/conf/federated/client.p12.
-- federatedLogin, blueidredirecttoSSO and deactivateaccount are check boxes (type 10: one value
-- 'true', checked when SELECTED), as the filters read them. New elements go last under their parents.
UPDATE USM_CONFIGURATION_VALUES SET STRING_VALUE = 'OpenIdConnect'
    WHERE CONFIGURATION_ID = 9 AND STRING_VALUE = 'OpenIdConnectLogin';
UPDATE USM_CONFIGURATION SET ELEMENT_TYPE = 10 WHERE ID IN (41, 74);
DELETE FROM USM_CONFIGURATION_VALUES WHERE CONFIGURATION_ID IN (41, 74);
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 39);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 16 WHERE NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 16 WHERE NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(1700, 5, 'blueidIssuerURL', 39, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r, @r + 1, 1, 0, NOW()),
(1701, 5, 'blueidAuthorizationURL', 39, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 2, @r + 3, 1, 0, NOW()),
(1702, 5, 'blueidTokenEndpointURL', 39, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(1703, 5, 'openidClientID', 39, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 6, @r + 7, 1, 0, NOW()),
(1704, 5, 'openidClientSecret', 39, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(1705, 5, 'blueidRedirectURL', 39, 6, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 10, @r + 11, 1, 0, NOW()),
(1706, 10, 'blueidredirecttoSSO', 39, 7, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 12, @r + 13, 1, 0, NOW()),
(1707, 5, 'blueidLogoutURL', 39, 8, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 14, @r + 15, 1, 0, NOW());
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 40);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 14 WHERE NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 14 WHERE NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(1708, 5, 'idpServerURL', 40, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r, @r + 1, 1, 0, NOW()),
(1709, 5, 'clientCertificateIssuer', 40, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 2, @r + 3, 1, 0, NOW()),
(1710, 3, 'partitions', 40, 4, 0, 0, 0, 1, 0, 0, 'Partitions', NULL, 'Affinium', @r + 4, @r + 13, 1, 0, NOW()),
(1711, 3, 'partition1', 1710, 1, 0, 0, 0, 1, 0, 0, 'partition1', NULL, 'Affinium', @r + 5, @r + 12, 1, 0, NOW()),
(1712, 5, 'clientKeystorePath', 1711, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 6, @r + 7, 1, 0, NOW()),
(1713, 5, 'clientKeystorePasskey', 1711, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(1714, 5, 'clientKeystoreAlias', 1711, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 10, @r + 11, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(41, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(74, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(1700, 0, 0, 0, 1, 0, 'http://localhost:8481/oidc', NULL, 'Affinium', 0),
(1701, 0, 0, 0, 1, 0, 'http://localhost:8481/oidc/authorize', NULL, 'Affinium', 0),
(1702, 0, 0, 0, 1, 0, 'http://localhost:8481/oidc/token', NULL, 'Affinium', 0),
(1703, 0, 0, 0, 1, 0, 'platform', NULL, 'Affinium', 0),
(1704, 0, 0, 0, 1, 0, 'secret-of-the-platform-at-the-openid-provider', NULL, 'Affinium', 0),
(1705, 0, 0, 0, 1, 0, 'http://localhost:8080/unica/openid_connect_login', NULL, 'Affinium', 0),
(1706, 1, 0, 0, 1, 0, 'true', NULL, 'Affinium', 0),
(1707, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(1708, 0, 0, 0, 1, 0, 'http://localhost:8482/idp', NULL, 'Affinium', 0),
(1709, 0, 0, 0, 1, 0, 'platform', NULL, 'Affinium', 0),
(1712, 0, 0, 0, 1, 0, 'platform-home/conf/federated/client.p12', NULL, 'Affinium', 0),
(1713, 0, 0, 0, 1, 0, 'changeit', NULL, 'Affinium', 0),
(1714, 0, 0, 0, 1, 0, 'client', NULL, 'Affinium', 0);

-- Affinium|suite|Secure_Suite_Static_content (ID 2400), read by SuiteStaticContextListener
-- at start-up: "Yes" adds SuiteStaticContentSecurityFilter on the URL patterns of the context
-- parameter SuiteStaticContentSecurityFilterFileSet. A drop-down, "No" chosen; the last child of
-- suite in the nested set, the next property of suite in CONFIGURATION_ORDER.
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 2);
SET @o := (SELECT MAX(CONFIGURATION_ORDER) + 1 FROM USM_CONFIGURATION WHERE PARENT_ID = 2 AND ELEMENT_TYPE NOT IN (2, 3));
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 2 WHERE NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 2 WHERE NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(2400, 11, 'Secure_Suite_Static_content', 2, @o, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r, @r + 1, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(2400, 1, 0, 0, 1, 0, 'Yes', NULL, 'Affinium', 0),
(2400, 2, 0, 0, 1, 1, 'No', NULL, 'Affinium', 0);

-- The Platform's navigation URL is a URL property (Affinium|Manager|navigation|serverURL,
-- which ChangeNavigationURL Manager <url> sets), as in platform-home/conf/Manager_config.xml.
UPDATE USM_CONFIGURATION SET ELEMENT_TYPE = 14
WHERE INTERNAL_NAME = 'serverURL'
  AND PARENT_ID = (SELECT n.ID FROM (SELECT c.ID FROM USM_CONFIGURATION c JOIN USM_CONFIGURATION a ON a.ID = c.PARENT_ID
                                      WHERE c.INTERNAL_NAME = 'navigation' AND a.INTERNAL_NAME = 'Manager' AND a.PARENT_ID = 1) n);

-- Quick links, SPSS, Digital Analytics (Coremetrics) and watson settings (IDs 2300-2399).
-- SPSS roles and permissions as DataSourcePopulator.populateSPSSRolesPermissions makes them: the
-- roles spss_admin and spss_user of partition1 (application 118), granting the permissions that
-- SPSSClientUtils checks, 18000 (administer) and 18001 (access).
INSERT INTO USM_ROLE (ID, NAME, DESCRIPTION, DISPLAY_NAME, TYPE, APPLICATION, PARTITION_ID, STATE,
    NODE_PATH, SYSTEM_DEFINED, CREATE_DATE, CREATE_BY, UPDATE_DATE, UPDATE_BY) VALUES
(2300, 'spss_admin', '', 'SPSSAdmin', 0, 118, 1, 0, NULL, 1, NOW(), 0, NOW(), 0),
(2301, 'spss_user', '', 'SPSSUser', 0, 118, 1, 0, NULL, 1, NOW(), 0, NOW(), 0);
INSERT INTO USM_ROLE_ROLE_MAP (ROLE_ID, PARENT_ROLE_ID, CREATE_DATE) VALUES (2300, 1, NOW()), (2301, 1, NOW());
INSERT INTO USM_PERMISSION (ID, NAME, DESCRIPTION, DISPLAY_NAME, CATEGORY, TYPE, APPLICATION,
    OBJECT_NAME, OPERATION_NAME, OBJECT_INSTANCE_CHECK, VALID_MEMBER_ROLE_TYPES, SYSTEM_DEFINED,
    CREATE_DATE, CREATE_BY, UPDATE_DATE, UPDATE_BY) VALUES
(18000, 'ADMINISTER_SPSS_ANALYTICS', 'Administer SPSS MA', 'Administer SPSS MA', 'Application', 1, 118, 'com.ibm.emm.spss', 'administerSPSS', 0, 0, 0, NOW(), 0, NOW(), 0),
(18001, 'ACCESS_SPSS_ANALYTICS', 'Access SPSS MA', 'Access SPSS MA', 'Application', 1, 118, 'com.ibm.emm.spss', 'accessSPSS', 0, 0, 0, NOW(), 0, NOW(), 0);
INSERT INTO USM_ROLE_PERMISSION_MAP (ROLE_ID, PERMISSION_ID, PERMISSION_STATE, CREATE_DATE) VALUES
(2300, 18000, 1, NOW()), (2301, 18001, 1, NOW());
-- The SPSS administrator's credentials (Affinium|SPSS|integration|SPSSCredentialHolder and
-- SPSSCredentialDatasource): asm_admin's data source SPSS_ADMIN_DS, login spssadmin, password
-- spssadmin encrypted by PasswordManager.encrypt.
INSERT INTO USM_DS_ACCESS (USER_ID, DATA_SOURCE, PARTITION_ID, DB_LOGIN, DB_PASSWORD, CREATE_DATE, UPDATE_DATE) VALUES
(2, 'SPSS_ADMIN_DS', 1, 'spssadmin', 'jOkMr5AKee45kPkJp+e6pttXjarY8mro', NOW(), NOW());
-- Quick links (PlatformPortletManagerImpl.fetchAllQL): Affinium|suite|quicklinksCategory, one
-- category per application (UMO for Plan, Campaign), one string property per link holding the
-- link's path in the application; the labels are in resourcebundles/com/unica/dashboard/
-- quicklinkdashboard.properties.
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 2);
SET @o := (SELECT COUNT(*) + 1 FROM USM_CONFIGURATION c WHERE c.PARENT_ID = 2 AND c.ELEMENT_TYPE = 3);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 14 WHERE NS_THREAD = 1 AND NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 14 WHERE NS_THREAD = 1 AND NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(2300, 3, 'quicklinksCategory', 2, @o, 0, 0, 0, 1, 0, 0, 'Quick links', NULL, 'Affinium', @r + 0, @r + 13, 1, 0, NOW()),
(2301, 3, 'UMO', 2300, 1, 0, 0, 0, 1, 0, 0, 'Plan', NULL, 'Affinium', @r + 1, @r + 6, 1, 0, NOW()),
(2302, 5, 'viewProjects', 2301, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 2, @r + 3, 1, 0, NOW()),
(2303, 5, 'createProject', 2301, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(2304, 3, 'Campaign', 2300, 2, 0, 0, 0, 1, 0, 0, 'Campaign', NULL, 'Affinium', @r + 7, @r + 12, 1, 0, NOW()),
(2305, 5, 'viewCampaigns', 2304, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(2306, 5, 'createCampaign', 2304, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 10, @r + 11, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(2302, 0, 0, 0, 1, 0, '/plan/affiniumplan.jsp?cat=projectlist', NULL, 'Affinium', 0),
(2303, 0, 0, 0, 1, 0, '/plan/affiniumplan.jsp?cat=projectcreate', NULL, 'Affinium', 0),
(2305, 0, 0, 0, 1, 0, '/Campaign/campaignList.do', NULL, 'Affinium', 0),
(2306, 0, 0, 0, 1, 0, '/Campaign/campaignDetails.do?cmd=new', NULL, 'Affinium', 0);
-- The applications SPSS (SPSSClientUtils: navigation dmURL, cadsServer, cadsPort of the SPSS
-- server, pointing at this machine, where the stand-in of stubs/com/spss answers; integration with
-- the credential holder, scoreOnlyIntegration and partitions|partition1|enable, on), Coremetrics
-- (Digital Analytics, coremetrics/integration/ConfigHelper: enableCoremetrics off, the analytics
-- server URL, the clock skew and each partition's credential holder and data source, to be set by
-- an administrator) and Campaign (watson, watsonAssistant/integration/ConfigHelper:
-- partitions|partition1|WatsonAssistant, enableWatsonAssistant off), each the last application.
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 1);
SET @o := (SELECT COUNT(*) + 1 FROM USM_CONFIGURATION c WHERE c.PARENT_ID = 1 AND c.ELEMENT_TYPE = 2);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 24 WHERE NS_THREAD = 1 AND NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 24 WHERE NS_THREAD = 1 AND NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(2310, 2, 'SPSS', 1, @o, 0, 0, 0, 1, 0, 0, 'SPSS', NULL, 'Affinium', @r + 0, @r + 23, 1, 0, NOW()),
(2311, 3, 'navigation', 2310, 1, 0, 0, 0, 1, 0, 0, 'Navigation', NULL, 'Affinium', @r + 1, @r + 8, 1, 0, NOW()),
(2312, 5, 'dmURL', 2311, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 2, @r + 3, 1, 0, NOW()),
(2313, 5, 'cadsServer', 2311, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(2314, 5, 'cadsPort', 2311, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 6, @r + 7, 1, 0, NOW()),
(2315, 3, 'integration', 2310, 2, 0, 0, 0, 1, 0, 0, 'Integration', NULL, 'Affinium', @r + 9, @r + 22, 1, 0, NOW()),
(2316, 5, 'SPSSCredentialHolder', 2315, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 10, @r + 11, 1, 0, NOW()),
(2317, 5, 'SPSSCredentialDatasource', 2315, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 12, @r + 13, 1, 0, NOW()),
(2318, 12, 'scoreOnlyIntegration', 2315, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 14, @r + 15, 1, 0, NOW()),
(2319, 3, 'partitions', 2315, 4, 0, 0, 0, 1, 0, 0, 'Partitions', NULL, 'Affinium', @r + 16, @r + 21, 1, 0, NOW()),
(2320, 3, 'partition1', 2319, 1, 0, 0, 0, 1, 0, 0, 'partition1', NULL, 'Affinium', @r + 17, @r + 20, 1, 0, NOW()),
(2321, 12, 'enable', 2320, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 18, @r + 19, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(2312, 0, 0, 0, 1, 0, 'http://localhost:8580/DM', NULL, 'Affinium', 0),
(2313, 0, 0, 0, 1, 0, 'localhost', NULL, 'Affinium', 0),
(2314, 0, 0, 0, 1, 0, '8580', NULL, 'Affinium', 0),
(2316, 0, 0, 0, 1, 0, 'asm_admin', NULL, 'Affinium', 0),
(2317, 0, 0, 0, 1, 0, 'SPSS_ADMIN_DS', NULL, 'Affinium', 0),
(2318, 1, 0, 0, 1, 0, 'TRUE', NULL, 'Affinium', 0),
(2318, 2, 0, 0, 1, 1, 'FALSE', NULL, 'Affinium', 0),
(2321, 1, 0, 0, 1, 1, 'TRUE', NULL, 'Affinium', 0),
(2321, 2, 0, 0, 1, 0, 'FALSE', NULL, 'Affinium', 0);
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 1);
SET @o := (SELECT COUNT(*) + 1 FROM USM_CONFIGURATION c WHERE c.PARENT_ID = 1 AND c.ELEMENT_TYPE = 2);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 20 WHERE NS_THREAD = 1 AND NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 20 WHERE NS_THREAD = 1 AND NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(2330, 2, 'Coremetrics', 1, @o, 0, 0, 0, 1, 0, 0, 'Digital Analytics', NULL, 'Affinium', @r + 0, @r + 19, 1, 0, NOW()),
(2331, 12, 'enableCoremetrics', 2330, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 1, @r + 2, 1, 0, NOW()),
(2332, 3, 'navigation', 2330, 2, 0, 0, 0, 1, 0, 0, 'Navigation', NULL, 'Affinium', @r + 3, @r + 6, 1, 0, NOW()),
(2333, 5, 'cmAnalyticsServerURL', 2332, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(2334, 3, 'integration', 2330, 3, 0, 0, 0, 1, 0, 0, 'Integration', NULL, 'Affinium', @r + 7, @r + 18, 1, 0, NOW()),
(2335, 6, 'clockSkewAdjustment', 2334, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(2336, 3, 'partitions', 2334, 2, 0, 0, 0, 1, 0, 0, 'Partitions', NULL, 'Affinium', @r + 10, @r + 17, 1, 0, NOW()),
(2337, 3, 'partition1', 2336, 1, 0, 0, 0, 1, 0, 0, 'partition1', NULL, 'Affinium', @r + 11, @r + 16, 1, 0, NOW()),
(2338, 5, 'CoremetricsCredentialHolder', 2337, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 12, @r + 13, 1, 0, NOW()),
(2339, 5, 'CoremetricsCredentialDatasource', 2337, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 14, @r + 15, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(2331, 1, 0, 0, 1, 0, 'TRUE', NULL, 'Affinium', 0),
(2331, 2, 0, 0, 1, 1, 'FALSE', NULL, 'Affinium', 0),
(2333, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(2335, 0, 0, 0, 1, 0, NULL, 0, 'Affinium', 0),
(2338, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(2339, 0, 0, 0, 1, 0, 'CM_LOGIN_DS', NULL, 'Affinium', 0);
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 1);
SET @o := (SELECT COUNT(*) + 1 FROM USM_CONFIGURATION c WHERE c.PARENT_ID = 1 AND c.ELEMENT_TYPE = 2);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 18 WHERE NS_THREAD = 1 AND NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 18 WHERE NS_THREAD = 1 AND NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(2350, 2, 'Campaign', 1, @o, 0, 0, 0, 1, 0, 0, 'Campaign', NULL, 'Affinium', @r + 0, @r + 17, 1, 0, NOW()),
(2351, 3, 'partitions', 2350, 1, 0, 0, 0, 1, 0, 0, 'Partitions', NULL, 'Affinium', @r + 1, @r + 16, 1, 0, NOW()),
(2352, 3, 'partition1', 2351, 1, 0, 0, 0, 1, 0, 0, 'partition1', NULL, 'Affinium', @r + 2, @r + 15, 1, 0, NOW()),
(2353, 3, 'WatsonAssistant', 2352, 1, 0, 0, 0, 1, 0, 0, 'Watson Assistant', NULL, 'Affinium', @r + 3, @r + 14, 1, 0, NOW()),
(2354, 12, 'enableWatsonAssistant', 2353, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(2355, 5, 'WatsonAssistantServiceURL', 2353, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 6, @r + 7, 1, 0, NOW()),
(2356, 5, 'WatsonAssistantCredentialHolder', 2353, 3, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(2357, 5, 'WatsonAssistantCredentialDatasource', 2353, 4, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 10, @r + 11, 1, 0, NOW()),
(2358, 5, 'tokenExpirationDuration', 2353, 5, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 12, @r + 13, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(2354, 1, 0, 0, 1, 0, 'TRUE', NULL, 'Affinium', 0),
(2354, 2, 0, 0, 1, 1, 'FALSE', NULL, 'Affinium', 0),
(2355, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(2356, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(2357, 0, 0, 0, 1, 0, '', NULL, 'Affinium', 0),
(2358, 0, 0, 0, 1, 0, '10', NULL, 'Affinium', 0);

-- The scheduler's task registrations (IDs 1900-1999) under
-- Affinium|suite|scheduler|taskRegistrations (ID 49), as TaskReceiver and GroupManager read them:
-- product|objectType with executorClassName, statusPollingInterval (ms) and schedulerGroups, each
-- group with its throttlingThreshold. Campaign's flowcharts and mailings run on the executors of
-- com.galrotor.suite.scheduler.
SET @r := (SELECT NS_RIGHT FROM USM_CONFIGURATION WHERE ID = 49);
SET @o := (SELECT COUNT(*) + 1 FROM USM_CONFIGURATION c WHERE c.PARENT_ID = 49);
UPDATE USM_CONFIGURATION SET NS_RIGHT = NS_RIGHT + 26 WHERE NS_THREAD = 1 AND NS_RIGHT >= @r;
UPDATE USM_CONFIGURATION SET NS_LEFT = NS_LEFT + 26 WHERE NS_THREAD = 1 AND NS_LEFT > @r;
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, DISPLAY_WIDTH, OWNER, NS_LEFT,
    NS_RIGHT, NS_THREAD, VERSION, UPDATE_TIME) VALUES
(1900, 3, 'Campaign', 49, @o, 0, 0, 0, 1, 0, 0, 'Campaign', NULL, 'Affinium', @r + 0, @r + 25, 1, 0, NOW()),
(1901, 3, 'flowchart', 1900, 1, 0, 0, 0, 1, 0, 0, 'Flowchart', NULL, 'Affinium', @r + 1, @r + 12, 1, 0, NOW()),
(1902, 5, 'executorClassName', 1901, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 2, @r + 3, 1, 0, NOW()),
(1903, 15, 'statusPollingInterval', 1901, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 4, @r + 5, 1, 0, NOW()),
(1904, 3, 'schedulerGroups', 1901, 3, 0, 0, 0, 1, 0, 0, 'Scheduler groups', NULL, 'Affinium', @r + 6, @r + 11, 1, 0, NOW()),
(1905, 3, 'Default', 1904, 1, 0, 0, 0, 1, 0, 0, 'Default', NULL, 'Affinium', @r + 7, @r + 10, 1, 0, NOW()),
(1906, 15, 'throttlingThreshold', 1905, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 8, @r + 9, 1, 0, NOW()),
(1907, 3, 'mailing', 1900, 2, 0, 0, 0, 1, 0, 0, 'Mailing', NULL, 'Affinium', @r + 13, @r + 24, 1, 0, NOW()),
(1908, 5, 'executorClassName', 1907, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 14, @r + 15, 1, 0, NOW()),
(1909, 15, 'statusPollingInterval', 1907, 2, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 16, @r + 17, 1, 0, NOW()),
(1910, 3, 'schedulerGroups', 1907, 3, 0, 0, 0, 1, 0, 0, 'Scheduler groups', NULL, 'Affinium', @r + 18, @r + 23, 1, 0, NOW()),
(1911, 3, 'Default', 1910, 1, 0, 0, 0, 1, 0, 0, 'Default', NULL, 'Affinium', @r + 19, @r + 22, 1, 0, NOW()),
(1912, 15, 'throttlingThreshold', 1911, 1, 0, 0, 0, 1, 0, 0, NULL, 40, 'Affinium', @r + 20, @r + 21, 1, 0, NOW());
INSERT INTO USM_CONFIGURATION_VALUES (CONFIGURATION_ID, VALUE_ORDER, ENVIRONMENT_ID, USER_ID, PREDEFINED,
    SELECTED, STRING_VALUE, NUMERIC_VALUE, OWNER, VERSION) VALUES
(1902, 0, 0, 0, 1, 0, 'com.galrotor.suite.scheduler.FlowChartExecutorImpl', NULL, 'Affinium', 0),
(1903, 0, 0, 0, 1, 0, NULL, 600000, 'Affinium', 0),
(1906, 0, 0, 0, 1, 0, NULL, 10, 'Affinium', 0),
(1908, 0, 0, 0, 1, 0, 'com.galrotor.suite.scheduler.MailingExecutorImpl', NULL, 'Affinium', 0),
(1909, 0, 0, 0, 1, 0, NULL, 600000, 'Affinium', 0),
(1912, 0, 0, 0, 1, 0, NULL, 10, 'Affinium', 0);
