-- Stand-in for the CMS's tables of users and roles (see README).
CREATE TABLE IF NOT EXISTS users (
    user_id INT AUTO_INCREMENT PRIMARY KEY,
    login_name VARCHAR(128) NOT NULL UNIQUE,
    login_password VARCHAR(128) NOT NULL,
    first_name VARCHAR(64) NOT NULL DEFAULT '',
    last_name VARCHAR(64) NOT NULL DEFAULT '',
    email VARCHAR(128) NOT NULL DEFAULT '',
    active INT NOT NULL DEFAULT 1
);
CREATE TABLE IF NOT EXISTS roles (
    role_id INT PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS user_roles_crossref (
    user_id INT NOT NULL,
    role_id INT NOT NULL,
    PRIMARY KEY (user_id, role_id)
);
