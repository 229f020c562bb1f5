/*
 * Persists categories through CategoryRepository and keeps a parent's children list in step when a
 * subcategory is deleted or detached. Updates write the ObjectInfo row before the category. Add
 * and remove report their outcome through the log and return value. Each write reaches the
 * database through a flush, except the subcategory delete in removeSubCategory.
 */
package uni.bc.planner.db.service.impl;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.repository.CategoryRepository;
import uni.bc.planner.db.repository.ObjectInfoRepository;
import uni.bc.planner.db.service.CategoryService;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.logic.language.LanguageLocalization;

@Service
public class CategoryServiceImpl implements CategoryService {

    /**
     * Log output appears under the CategoryService interface's name rather than this class's.
     */
    private static Logger logger = LogManager.getLogger(CategoryService.class);

    @Autowired
    private CategoryRepository categoryRepository;

    @Autowired
    private ObjectInfoRepository objectInfoRepository;

    @Autowired
    private LanguageLocalization localization;

    @Override
    public List<Category> findAll() {
        return categoryRepository.findAll();
    }

    @Override
    public List<Category> findTopCategories() {
        return categoryRepository.findTopCategories();
    }

    /**
     * The ObjectInfo is only attached to the category here, not saved through its own repository;
     * the instance returned by saveAndFlush, not the argument, is what the method hands back.
     */
    @Override
    public Category addCategory(Category category, ObjectInfo objectInfo) {
        category.setObjectInfo(objectInfo);
        Category savedCategory = categoryRepository.saveAndFlush(category);

        if (savedCategory != null) {
            logger.info(ObjectType.CATEGORY + localization.getMessageSavedObject());            
        } else {
            logger.error(ObjectType.CATEGORY + localization.getErrorObjectSaved());
        }

        return savedCategory;
    }

    /**
     * Returns false instead of throwing if any step fails, such as a parent save or a delete that
     * the database rejects; only the exception message is logged.
     */
    @Override
    public boolean removeCategory(Category category) {
        try {
            if (category.getParent() != null) { // in case of subcategories remove them from their parent category's list
                Category parent = category.getParent();
                parent.getChildren().remove(category);
                categoryRepository.save(parent);
            }
            categoryRepository.delete(category);
            // Flushing inside the try makes a rejected delete fail here, so it is caught and
            // turned into false.
            categoryRepository.flush();
            return true;
        } catch (Exception ex) {
            logger.error("Could not delete category " + category.toString());
            logger.error(ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Writes the ObjectInfo row and then the category, each flushed at once; a failure in either
     * call propagates to the caller.
     */
    @Override
    public void updateCategory(Category category) {
        objectInfoRepository.saveAndFlush(category.getObjectInfo());
        categoryRepository.saveAndFlush(category);
    }

    /**
     * Removes the item only from this category's collection and saves the category; the item row
     * itself is not deleted here.
     */
    @Override
    public Category removeItemFromCategory(Category category, Item item) {
        category.getItems().remove(item);
        return categoryRepository.saveAndFlush(category);
    }

    /**
     * The parent is saved and flushed without the subcategory before the subcategory is deleted;
     * the saved parent, not the argument, is returned.
     */
    @Override
    public Category removeSubCategory(Category parent, Category subCategory) {
        parent.getChildren().remove(subCategory);
        Category parentUpdate = categoryRepository.saveAndFlush(parent);
        categoryRepository.delete(subCategory);
        return parentUpdate;
    }
}
