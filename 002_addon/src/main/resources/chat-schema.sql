-- The chat's tables (002_addon); users and user_roles_crossref are the CMS's.
-- A guest member has user_id 0; left_dt stays NULL while the member is present.
CREATE TABLE IF NOT EXISTS chat_members (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_nm VARCHAR(128) NOT NULL,
    user_id INT NOT NULL,
    meta_id INT NOT NULL,
    ip_address VARCHAR(64),
    created_dt TIMESTAMP NOT NULL,
    updated_dt TIMESTAMP NOT NULL,
    left_dt TIMESTAMP NULL
);
-- recipient_id is a chat_members id, NULL for a public message.
CREATE TABLE IF NOT EXISTS chat_messages (
    id INT AUTO_INCREMENT PRIMARY KEY,
    message TEXT NOT NULL,
    member_id INT NOT NULL REFERENCES chat_members (id),
    recipient_id INT NULL,
    created_dt TIMESTAMP NOT NULL
);
-- block_type: 0 archived, 1 kick, 2 ban.
CREATE TABLE IF NOT EXISTS chat_block (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_id INT NOT NULL REFERENCES chat_members (id),
    block_type SMALLINT NOT NULL,
    blocked_dt TIMESTAMP NOT NULL
);
