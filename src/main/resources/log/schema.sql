-- Business operation log tables operation_business_log_0 .. _7 (BusinessLogConfiguration's defaults).
CREATE TABLE IF NOT EXISTS operation_business_log_0 (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    operator VARCHAR(64),
    operate_time DATETIME(3),
    data_type VARCHAR(128),
    operate_type VARCHAR(16),
    data_id VARCHAR(64),
    business_code VARCHAR(64),
    data_modify_entity TEXT,
    trace_id VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
CREATE TABLE IF NOT EXISTS operation_business_log_1 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_2 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_3 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_4 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_5 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_6 LIKE operation_business_log_0;
CREATE TABLE IF NOT EXISTS operation_business_log_7 LIKE operation_business_log_0;
