-- A former portal's dashboards, in the tables DashboardMigrationMain reads from the platform
-- database (LiferayDAOImpl): the global dashboard (group 14) and two dashboards of community
-- groups (type 2), each a private portlet layout holding iframe portlets (48_INSTANCE_...),
-- with the platform users demo (member) and asm_admin (owner) on the named ones.
CREATE TABLE group_ (groupId BIGINT PRIMARY KEY, name VARCHAR(150), type_ INT);
CREATE TABLE Layout (plid BIGINT PRIMARY KEY, groupId BIGINT, privateLayout SMALLINT, type_ VARCHAR(75),
    name LONGTEXT, typeSettings LONGTEXT);
CREATE TABLE User_ (userId BIGINT PRIMARY KEY, screenName VARCHAR(75));
CREATE TABLE Role_ (roleId BIGINT PRIMARY KEY, name VARCHAR(75));
CREATE TABLE UserGroupRole (userId BIGINT, groupId BIGINT, roleId BIGINT);
CREATE TABLE PortletPreferences (portletPreferencesId BIGINT PRIMARY KEY, portletId VARCHAR(200), preferences LONGTEXT);

INSERT INTO group_ VALUES (14, 'Guest', 1), (20, 'Sales', 2), (21, 'Marketing', 2);
INSERT INTO Layout VALUES
(1, 14, 1, 'portlet', '<root default-locale="en_US"><name language-id="en_US">Welcome</name></root>',
    'layout-template-id=2_columns_ii\ncolumn-1=48_INSTANCE_g1\n'),
(2, 20, 1, 'portlet', '<root default-locale="en_US"><name language-id="en_US">Sales overview</name></root>',
    'layout-template-id=1_column\ncolumn-1=48_INSTANCE_s1,48_INSTANCE_s2\n'),
(3, 21, 1, 'portlet', '<root default-locale="en_US"><name language-id="en_US">Marketing overview</name></root>',
    'layout-template-id=2_columns_ii\ncolumn-1=48_INSTANCE_m1\ncolumn-2=48_INSTANCE_m2\n');
INSERT INTO User_ VALUES (101, 'demo'), (102, 'asm_admin');
INSERT INTO Role_ VALUES (1, 'Community Member'), (2, 'Community Owner');
INSERT INTO UserGroupRole VALUES (101, 20, 1), (102, 20, 2), (101, 21, 1);
INSERT INTO PortletPreferences VALUES
(1, '48_INSTANCE_g1', '<portlet-preferences><preference><name>src</name><value>http://localhost:8080/unica/jsp/index.jsp</value></preference><preference><name>portlet-setup-title-en_US</name><value>Platform home</value></preference></portlet-preferences>'),
(2, '48_INSTANCE_s1', '<portlet-preferences><preference><name>src</name><value>/unica/jsp/sales.jsp</value></preference><preference><name>relative</name><value>true</value></preference><preference><name>portlet-setup-title-en_US</name><value>Sales</value></preference></portlet-preferences>'),
(3, '48_INSTANCE_s2', '<portlet-preferences><preference><name>src</name><value>/unica/jsp/leads.jsp</value></preference><preference><name>portlet-setup-title-en_US</name><value>Leads</value></preference></portlet-preferences>'),
(4, '48_INSTANCE_m1', '<portlet-preferences><preference><name>src</name><value>/unica/jsp/offers.jsp</value></preference><preference><name>portlet-setup-title-en_US</name><value>Offers</value></preference></portlet-preferences>'),
(5, '48_INSTANCE_m2', '<portlet-preferences><preference><name>src</name><value>/unica/jsp/segments.jsp</value></preference><preference><name>portlet-setup-title-en_US</name><value>Segments</value></preference></portlet-preferences>');
