/*
 * Contract for reading the category tree, creating a category with its ObjectInfo, updating it,
 * and detaching items or subcategories from a category.
 */
package uni.bc.planner.db.service;

import java.util.List;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;

public interface CategoryService {
    List<Category> findAll();
    List<Category> findTopCategories();
    Category addCategory(Category category, ObjectInfo objectInfo);
    boolean removeCategory(Category category);
    void updateCategory(Category category);
    Category removeItemFromCategory(Category category, Item item);
    Category removeSubCategory(Category parent, Category subCategory);
}
