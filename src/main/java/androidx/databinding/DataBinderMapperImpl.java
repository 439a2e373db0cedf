package androidx.databinding;

/**
 * The mapper DataBindingUtil starts from, as the data binding compiler would write it for this app:
 * it joins the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Without this mapper, DataBindingUtil finds no binding for the app's layouts.
        addMapper(new ru.pelvaFen.DataBinderMapperImpl());
    }
}
