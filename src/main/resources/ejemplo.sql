-- Tablas de claves del ejemplo (se puede ejecutar más de una vez)
CREATE TABLE IF NOT EXISTS cuentas (empresa VARCHAR(4), clave VARCHAR(20), descripcion VARCHAR(60), PRIMARY KEY (empresa, clave));
MERGE INTO cuentas VALUES
    ('0001', '4300001', 'Clientes Norte'),
    ('0001', '4300002', 'Clientes Sur'),
    ('0001', '4300003', 'Clientes Exportación'),
    ('0002', '4300009', 'Clientes de otra empresa');

CREATE TABLE IF NOT EXISTS almacenes (empresa VARCHAR(4), clave VARCHAR(20), descripcion VARCHAR(60), PRIMARY KEY (empresa, clave));
MERGE INTO almacenes VALUES
    ('0001', '0001', 'Almacén central'),
    ('0001', '0002', 'Almacén del puerto');

CREATE TABLE IF NOT EXISTS articulos (empresa VARCHAR(4), clave VARCHAR(20), descripcion VARCHAR(60), PRIMARY KEY (empresa, clave));
MERGE INTO articulos VALUES
    ('0001', '000123', 'Tornillo 4x40'),
    ('0001', '000456', 'Tuerca M4');
