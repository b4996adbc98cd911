-- Schema and seed of the sign-in and menu application (PostgreSQL).
-- Load: psql -h localhost -U postgres -d test -f src/main/resources/db/schema.sql
DROP TABLE IF EXISTS sa_action_log, sa_session_log, sa_login_log, sa_privilege, sa_menu, sa_function, sa_user, sa_message, province;

CREATE TABLE sa_user (
	user_id varchar(20) PRIMARY KEY,
	user_name varchar(100) NOT NULL,
	user_level varchar(20) NOT NULL,
	user_password varchar(100) NOT NULL,
	user_lock char(1) NOT NULL DEFAULT 'N',
	user_office varchar(10)
);
CREATE TABLE sa_function (
	func_code varchar(10) PRIMARY KEY,
	func_tname varchar(100) NOT NULL,
	func_pathadd varchar(200) NOT NULL,
	func_sys varchar(10) NOT NULL,
	func_initmode varchar(10) NOT NULL
);
CREATE TABLE sa_menu (
	menu_template varchar(20) NOT NULL,
	menu_default char(1) NOT NULL,
	menu_code varchar(10) NOT NULL,
	menu_seq int NOT NULL,
	menu_disp_code varchar(10) NOT NULL,
	menu_disp_type char(1) NOT NULL,
	menu_tname varchar(100),
	PRIMARY KEY (menu_template, menu_code, menu_seq)
);
CREATE TABLE sa_privilege (
	user_id varchar(20) REFERENCES sa_user,
	func_code varchar(10) REFERENCES sa_function,
	PRIMARY KEY (user_id, func_code)
);
CREATE TABLE sa_message (
	msg_mcode varchar(10) PRIMARY KEY,
	msg_desc varchar(200) NOT NULL
);
CREATE TABLE sa_login_log (
	session_id varchar(100) PRIMARY KEY,
	user_id varchar(20) NOT NULL,
	login_ip varchar(100),
	login_agent varchar(100),
	login_time timestamp NOT NULL,
	logout_time timestamp
);
CREATE TABLE sa_session_log (
	log_id serial PRIMARY KEY,
	user_id varchar(20),
	session_id varchar(100) NOT NULL,
	access_time timestamp NOT NULL
);
CREATE TABLE sa_action_log (
	user_id varchar(20) NOT NULL,
	menu_code varchar(10) NOT NULL,
	log_date varchar(8) NOT NULL,
	log_seq int NOT NULL,
	log_seqrand varchar(10) NOT NULL,
	ip_address varchar(100),
	session_info varchar(300),
	checkin_time timestamp NOT NULL,
	checkout_time timestamp,
	PRIMARY KEY (user_id, log_date, log_seq, log_seqrand)
);
CREATE TABLE province (
	province_code varchar(2) PRIMARY KEY,
	province_name varchar(100) NOT NULL
);

-- passwords: admin admin123, user1 user123, locked lock123 (PasswordUtil's Base64 SHA-256)
INSERT INTO sa_user VALUES
	('admin', 'Administrator', 'ADMIN', 'JAvlGPq9JyTdtvBO6x2llnRI1+gxwIyPqCKAn3THIKk=', 'N', '001'),
	('user1', 'User One', 'USER', '5gbjiw2MGbJM8O44CBgxYup81j/3kS27IrXoAyhrREY=', 'N', '002'),
	('locked', 'Locked User', 'USER', 'kmp+R+FotfStwQv+/8AaBwg31zzNuq7YUJ6jF0V3X/U=', 'Y', '002');
INSERT INTO sa_function VALUES
	('SA001', 'Provinces', 'app/zoommain.xhtml?para1=zm_province', 'SA', 'MF'),
	('SA002', 'Empty page', 'app/emptypage.xhtml', 'SA', 'MF'),
	('SA003', 'Functions', 'app/zoommain.xhtml?para1=zm_function', 'SA', 'MF');
INSERT INTO sa_menu VALUES
	('DEFAULT', 'Y', 'MAIN01', 1, 'SYS01', 'M', 'System'),
	('DEFAULT', 'Y', 'SUB01', 1, 'SA003', 'F', NULL),
	('DEFAULT', 'Y', 'SYS01', 1, 'SA001', 'F', NULL),
	('DEFAULT', 'Y', 'SYS01', 2, 'SA002', 'F', NULL),
	('DEFAULT', 'Y', 'SYS01', 3, 'SUB01', 'M', 'Administration');
INSERT INTO sa_privilege VALUES
	('admin', 'SA001'), ('admin', 'SA002'), ('admin', 'SA003'),
	('user1', 'SA001'), ('user1', 'SA002'),
	('locked', 'SA001');
INSERT INTO sa_message VALUES
	('EB101', 'Data is in use:The record is used by another record'),
	('EB102', 'Duplicate data:A record with this key already exists');
INSERT INTO province VALUES
	('10', 'กรุงเทพมหานคร'), ('11', 'สมุทรปราการ'), ('12', 'นนทบุรี'), ('13', 'ปทุมธานี'),
	('14', 'พระนครศรีอยุธยา'), ('15', 'อ่างทอง'), ('16', 'ลพบุรี'), ('17', 'สิงห์บุรี'),
	('18', 'ชัยนาท'), ('19', 'สระบุรี'), ('20', 'ชลบุรี'), ('21', 'ระยอง'),
	('50', 'เชียงใหม่'), ('57', 'เชียงราย'), ('83', 'ภูเก็ต'), ('90', 'สงขลา');
