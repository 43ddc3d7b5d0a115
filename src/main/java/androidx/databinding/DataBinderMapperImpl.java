package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the one the data-binding compiler generates for an
 * app, merging the app's own mapper (which names the core's and the library's in turn).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obteria.tvfellow.DataBinderMapperImpl());
  }
}
