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

-- The root of the configuration tree (a suite element, alone in its nested set).
INSERT INTO USM_CONFIGURATION (ID, ELEMENT_TYPE, INTERNAL_NAME, PARENT_ID, CONFIGURATION_ORDER, HIDDEN,
    READ_ONLY, REMOVABLE, ALLOW_BLANK, PREFERENCE, TEMPLATE, DISPLAY_NAME, OWNER, NS_LEFT, NS_RIGHT,
    NS_THREAD, VERSION, UPDATE_TIME) VALUES
(1, 1, 'Affinium', NULL, 0, 0, 0, 0, 1, 0, 0, 'Affinium', 'Affinium', 1, 2, 1, 0, NOW());

-- Id counters of the command-line tools (Seed, RunSqlCommand): the highest id in use.
INSERT INTO usm_id_table (table_name, table_key, max_id) VALUES
('usm_user', 'user_id', 3),
('usm_application', 'app_id', 122),
('usm_function', 'func_id', 0),
('usm_object_type', 'objtype_id', 0);
