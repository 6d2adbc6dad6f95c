package opus.ui.components;

import opus.domain.ui.GenericFormItem;

/**
 * Componente que conoce el campo del formulario que representa
 */
public interface IMetadataInf {

    GenericFormItem getFormItem();
}
