-- Platform catalogue tables (SQL Server dialect) that the runtime reads and writes.
CREATE TABLE ossys_Espace (Id INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(50), SS_Key NVARCHAR(36), Version_Id INT, Is_Multitenant BIT DEFAULT 0);
CREATE TABLE ossys_Tenant (Id INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(50), Espace_Id INT, Is_Active BIT DEFAULT 1);
CREATE TABLE ossys_User (Id INT IDENTITY(1,1) PRIMARY KEY, Tenant_Id INT, Username NVARCHAR(50));
CREATE TABLE ossys_Permission_Area (Id INT IDENTITY(1,1) PRIMARY KEY, Espace_Id INT, SS_Key NVARCHAR(36));
CREATE TABLE ossys_User_Permission (User_Id INT, Tenant_Id INT, Permission_Area_Id INT);
CREATE TABLE ossys_Area (Id INT IDENTITY(1,1) PRIMARY KEY, Espace_Id INT, User_Id INT NULL);
CREATE TABLE ossys_Assembly (Id INT IDENTITY(1,1) PRIMARY KEY, Area_Id INT, Espace_Id INT, Hash NVARCHAR(50), Signature NVARCHAR(50), In_Debug BIT, Debugger_Version NVARCHAR(50));
CREATE TABLE ossys_Assembly_Dependency (Assembly_Id INT, Espace_Id INT, Signature_In_Use NVARCHAR(50));
CREATE TABLE ossys_Area_Entry_Point (Area_Id INT, Name NVARCHAR(50), Is_Default BIT);
CREATE TABLE ossys_Billing (Instant DATETIME, Session_Id NVARCHAR(50), User_Id INT, Tenant_Id INT, Espace_Id INT, Node_Key NVARCHAR(50), Msisdn NVARCHAR(50), Event NVARCHAR(50), Account NVARCHAR(50), Description NVARCHAR(250), Amount DECIMAL(37, 8),
	Argument_1 NVARCHAR(250), Argument_2 NVARCHAR(250), Argument_3 NVARCHAR(250), Argument_4 NVARCHAR(250), Argument_5 NVARCHAR(250), Argument_6 NVARCHAR(250), Argument_7 NVARCHAR(250), Argument_8 NVARCHAR(250), Argument_9 NVARCHAR(250));
CREATE TABLE ossys_Site_Property_Definition (Id INT IDENTITY(1,1) PRIMARY KEY, SS_Key NVARCHAR(36), Name NVARCHAR(50), Espace_Id INT, Data_Type NVARCHAR(50), Default_Value NVARCHAR(2000), Is_Active BIT DEFAULT 1);
CREATE TABLE ossys_Site_Property (Id INT IDENTITY(1,1) PRIMARY KEY, Site_Property_Definition_Id INT, Tenant_Id INT, Property_Value NVARCHAR(2000));
CREATE TABLE ossys_Meta_Cyclic_Job (Id INT IDENTITY(1,1) PRIMARY KEY, Espace_Id INT, SS_Key NVARCHAR(36));
CREATE TABLE ossys_Cyclic_Job (Id INT IDENTITY(1,1) PRIMARY KEY, Meta_Cyclic_Job_Id INT, Tenant_Id INT, Schedule NVARCHAR(200), Last_Run DATETIME, Next_Run DATETIME, Is_Running_Since DATETIME, Is_Running_By NVARCHAR(50), Last_Duration INT);
CREATE TABLE ossys_Espace_Reference (Producer_SS_Key NVARCHAR(36), Consumer_Version_Id INT, Published_Prod_Version_Id INT, Kind NVARCHAR(50));
CREATE TABLE ossys_Espace_Configuration (Espace_Id INT, Name NVARCHAR(50), Val NVARCHAR(2000));
CREATE TABLE ossys_Sms_Entry (Id INT IDENTITY(1,1) PRIMARY KEY, SS_Key NVARCHAR(36), Name NVARCHAR(50), Espace_Id INT, Is_Active BIT DEFAULT 1);
CREATE TABLE ossys_Virtual_Number (Smsentry_Id INT, Tenant_Id INT, Physical_Number_Id INT, Is_Active BIT DEFAULT 1);
CREATE TABLE ossys_Physical_Number (Id INT IDENTITY(1,1) PRIMARY KEY, Phone_Number NVARCHAR(50), Is_Active BIT DEFAULT 1);
CREATE TABLE ossys_Parameter (Name NVARCHAR(50), Val NVARCHAR(2000));
CREATE TABLE ossys_Activation (Info NVARCHAR(50), Text NVARCHAR(2000));
